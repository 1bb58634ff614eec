/*
 * Static logging helpers that can append error records to a single text file on external storage.
 * e(tag, msg, tr) passes the throwable to writeLogtoFile(Throwable), which turns its top stack
 * frame and toString into text for writeLogtoFile(String), which appends a timestamped block.
 */
package com.elvifen.eduapp.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志管理，错误日志写到文件中
 *
 */
public class Logger {
    private static final String TAG = "jw";
    /**
     * Private switches that gate the d, e and i paths; nothing in this class reassigns them, so
     * they behave as constants.
     */
    private static boolean isDebug = true;
    private static boolean isError = true;
    private static boolean isInfo = true;
    private static boolean isWriteFile = true;
    /**
     * Directory of the one log file, log_eduapp.txt; every record goes into that file, which only
     * grows because writes append.
     */
    private static String MYLOG_PATH_SDCARD_DIR ="/mnt/sdcard/";
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat logFileDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug) {}
    }

    // 捕捉异常调用方法
    public static void d(Exception e) {
        e.printStackTrace();
    }

    public static void d(String msg) {
    }

    public static void d(int msg) {
    }

    public static void d(Object msg) {
    }

    /**
     * error输出，并把错误写到文件里
     *
     * @param tag
     * @param msg
     * @param tr
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isError) {}

        // Checked independently of isError, so with isWriteFile set every call that carries a
        // throwable ends up in the file.
        if (isWriteFile){
            writeLogtoFile(tr);
        }
    }

    public static void e(String tag, String msg) {
    }
    public static void e(String msg) {
    }

    public static void e(String msg, Throwable tr) {
    }

    public static void e(Throwable tr) {
    }

    public static void i(String tag, String msg) {
        if (isInfo) {}
    }


    public static void i(String msg) {
    }

    public static void systemErr(String msg) {
        if (isInfo && msg != null) {}
    }

    /**
     * 把错误日志写到文件里
     *
     * @param tr
     */
    public static void writeLogtoFile(Throwable tr) {
        // Needs a non-null throwable with at least one stack frame, since an empty stack trace
        // makes the index throw. The record text is the top frame, a newline, then the throwable's
        // toString.
        String msg = tr.getStackTrace()[0] + "\n" + tr.toString();
        writeLogtoFile(msg);
    }

    /**
     * 把日志写到文件里，存在本地sdcard
     *
     * @param msg
     */
    public static void writeLogtoFile(String msg) {
        Date nowtime = new Date();
        logFileDateFormat.format(nowtime);
        // One timestamp per record, formatted to the second, becomes the record's first line.
        String needWriteMessage = myLogSdf.format(nowtime);
        File file
                = new File(MYLOG_PATH_SDCARD_DIR,
                "log_eduapp.txt");
        try {
            FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            try {
            // Each record is the timestamp, the message (which may span several lines), then a
            // dashed separator marking where the next record starts.
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.write(msg);
            bufWriter.newLine();
            bufWriter.write("----------------------------------");
            bufWriter.newLine();
            } finally {
            // Closing the buffered writer flushes its text into the file; the finally block makes
            // this run even when a write throws.
            bufWriter.close();
            filerWriter.close();
            }
        }catch (IOException e) {
            // I/O failures, such as an unwritable directory, are printed and swallowed, so logging
            // never throws to the caller.
            e.printStackTrace();
        }
    }
}
