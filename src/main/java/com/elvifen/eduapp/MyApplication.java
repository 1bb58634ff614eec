/*
 * Sets up process-wide services when the app process starts. In the main process it registers a
 * push-notification callback that shows each notification. It then installs a Picasso singleton
 * whose memory cache is one eighth of the maximum heap. Finally it builds a Universal Image Loader
 * configuration and hands it to ImageManager, while attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.elvifen.eduapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.ImageManager;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.io.IOException;
import java.util.List;

/**
 * 描述 ：Application<br/>
 */
public class MyApplication extends Application {

	/**
	 * 判断是否是主进程
	 */
	public boolean isMainProcess() {
		// Compares each running process entry with this process's pid and with the package name,
		// which is the default name of the app's main process; only an entry matching both returns
		// true, so any other process of the app returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Only the main process registers the notification callback.
		if(isMainProcess()){
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {   
			    @Override
			    public void handleNotify(XGNotifaction xGNotifaction) {
			        //收到通知时，会调用这个回调函数。
					String title = xGNotifaction.getTitle();
					String content = xGNotifaction.getContent();
					String customContent = xGNotifaction.getCustomContent();
					// doNotify displays the notification exactly as it was received.
					xGNotifaction.doNotify();
			    }
			});
		}

		//最大内存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory()/8

				); //缓存内存

		//设置Picasso实例
		Picasso picasso = new Picasso.Builder(this).memoryCache(new LruCache(cacheSize)).build();
		// Later calls on Picasso use this instance; for example, with a 256 MB maximum heap the
		// LRU memory cache gets 256 / 8 = 32 MB.
		Picasso.setSingletonInstance(picasso);

		//初始化UIL
		LruDiscCache discCache = null;
		try {
			// Disk cache in FileUtils.getCacheDir(), with file names hashed from the URL's hash
			// code, capped at 10 * 1024 * 1024 = 10485760 bytes and 100 files; if the constructor
			// throws IOException, discCache stays null and is passed as null to diskCache below.
			discCache = new LruDiscCache(FileUtils.getCacheDir(), null, new HashCodeFileNameGenerator(), 10 * 1024 * 1024, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded images in memory are limited to 480x800, loading uses three threads in FIFO
		// order, and downloads use a 5000 ms connect timeout and a 30000 ms read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
				.memoryCache(new WeakMemoryCache())
				.diskCacheExtraOptions(480, 800, null) // 本地缓存的详细信息(缓存的最大长宽)
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCacheSize(5 * 1024 * 1024)
				.memoryCacheSizePercentage(10) // 可以缓存的内存大小
				.diskCacheSize(10 * 1024 * 1024) // 10M 缓存到本地的大小
				.diskCache(discCache)// 自定义缓存路径
				.diskCacheFileCount(100) // 缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(this, 5000, 30000)) //超时，单位毫秒
				.build();
		//全局初始化此配置
		ImageManager.init(config);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can be loaded.
		MultiDex.install(this);
	}
}
