/*
 * Holds the Universal Image Loader singleton in a static field; init must be called with a
 * configuration before the loader is used.
 */
package com.elvifen.eduapp.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 持有全局的 UIL ImageLoader（MyApplication 里初始化，设置里清缓存）。
 */
public class ImageManager {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static void init(ImageLoaderConfiguration config) {
		imageLoader.init(config);
	}
}
