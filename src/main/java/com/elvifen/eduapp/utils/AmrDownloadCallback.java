package com.elvifen.eduapp.utils;

/**
 * 下载之后的回调接口
 */
public interface AmrDownloadCallback {
    /**
     * 写入完成后调用
     * @param url 下载地址
     * @param path 下载的文件的保存路径
     */
    public void fileDownloadComplete(String url, String path);

    /**
     * 下载失败的时候回调
     * @param url 下载失败的url
     */
    public void fileDownloadFail(String url);
}
