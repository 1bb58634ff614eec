/*
 * Lazily creates one shared cached thread pool, which starts threads as tasks need them and reuses
 * idle ones; the synchronized getPool ensures the pool is created only once.
 */
package com.elvifen.eduapp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池：网络请求、下载等后台任务都放到这里执行。
 */
public class ThreadManager {

	private static ExecutorService pool;

	public static synchronized ExecutorService getPool() {
		if (pool == null) {
			pool = Executors.newCachedThreadPool();
		}
		return pool;
	}
}
