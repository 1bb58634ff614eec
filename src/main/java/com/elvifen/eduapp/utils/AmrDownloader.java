/*
 * Downloads a URL into a local folder on a pooled worker thread and reports the outcome through
 * AmrDownloadCallback on the thread that created the downloader. A file already at the target path
 * counts as a finished download. A failed write deletes the partial file, so the next call fetches
 * again instead of reusing it. copyBytes does the stream copy and closes both streams.
 */
package com.elvifen.eduapp.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件下载的帮助类
 */
public class AmrDownloader {

    /**
     * Bound to the looper of the thread that constructs this object, so that thread needs one.
     * Every callback is posted through it.
     */
    private Handler handler = new Handler();

    /**
     * 完成字节流的拷贝
     * @param in
     * @param os
     */
    private void copyBytes(InputStream in,OutputStream os) throws IOException{
        // Returns without reading or closing either stream when one of them is null.
        if(in == null || os == null){
            return ;
        }

        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            while((bytesRead = in.read(buffer)) != -1 ){
                os.write(buffer,0,bytesRead);
            }
        } finally {
            try {
                os.close();
            } finally {
                in.close();
            }
        }

    }


    /**
     * 下载文件,文件的存储路径为hospitalBaseFolder加上文件的名称
     * @param _url
     * @param downloadCallback
     */
    public void downloadFile(final String _url,final AmrDownloadCallback downloadCallback){
        final String url = _url;
        //1.判断文件目录下是否存在
        ThreadManager.getPool().execute(new Runnable(){
            public void run() {
                //1.取得保存文件的路径
                final String filepath = StringUtils.dealjsessionid(FileUtils.getHospitalBaseFolder() + FileUtils.getFileName(url));
                File file = new File(filepath);
                // An existing file is reported as complete without any network request.
                if(file.exists()){
                    //文件存在，直接返回成功，回调
                    handler.post(new Runnable() {
                        public void run() {
                            downloadCallback.fileDownloadComplete(url,filepath);
                        }
                    });
                    return ;
                }

                //取得输入输出流

                InputStream in = HttpUtils.getHttpStream(url);
                try {
                    file.createNewFile();
                    FileOutputStream os = new FileOutputStream(filepath);
                    copyBytes(in,os);
                    handler.post(new Runnable() {
                        public void run() {
                            downloadCallback.fileDownloadComplete(url,filepath);

                        }
                    });
                    return ;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Removing the partial file keeps the exists check above from treating it as a
                    // finished download.
                    file.delete();
                    handler.post(new Runnable() {
                        public void run() {
                            downloadCallback.fileDownloadFail(url);
                        }
                    });
                    return ;
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    handler.post(new Runnable() {
                        public void run() {
                            downloadCallback.fileDownloadFail(url);
                        }
                    });
                    return ;
                }
            }
        });

    }

}
