/*
 * Sends text to Android's error-level log only while DEBUG is on, which it is until
 * setDebug(false). Long text is cut into chunks, each under a tag built from the caller's tag, the
 * chunk index and the current thread name. pJson, pListJson and print all route through e.
 */
package com.tallano.map.indoormap.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

public final class LogUtil {
    /**
     * Chunk size in characters; with MAX_LOG_LINE chunks, at most 400,000 characters of one
     * message are logged.
     */
    private static int LOG_MAXLENGTH = 2000;
    private static int MAX_LOG_LINE = 200;
    /**
     * One shared Gson for all JSON output.
     */
    private static final Gson GSON = new Gson();
    private static boolean DEBUG = true;
    private static final int msg = 3;

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void pJson(String TAG, Object object) {
        e(TAG, GSON.toJson(object));
    }

    public static void pListJson(String TAG, List<? extends Object> list) {
        e(TAG, "===============Sqlread===============");
        for (Object object : list) {
            e(TAG, GSON.toJson(object));
        }
        e(TAG, "===============Sqlread===============");
    }

    private static String getTag(String TAG, int msg) {
        StringBuilder sb = new StringBuilder();
        // Example: tag DOWNLOAD, chunk 1 on thread main gives [DOWNLOAD-1 on Thread:main].
        sb.append("[").append(TAG).append("-").append(msg).append(" on Thread:").append(Thread.currentThread().getName()).append("]");
        return sb.toString();
    }

    //防止输入太长
    public static void e(String TAG, String msg) {
        if (DEBUG) {
            // msg must not be null. Example: 4,500 characters log as 0-1999, 2000-3999 and
            // 4000-4499 under indexes 0, 1 and 2; exactly 2,000 characters log as one chunk.
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            for (int i = 0; i < MAX_LOG_LINE; i++) {
                //剩下的文本还是大于规定长度
                if (strLength > end) {
                    Log.e(getTag(TAG, i), msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e(getTag(TAG, i), msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void print(Throwable throwable) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            // The message comes first, printed as null when absent, then one line per stack frame;
            // causes are not included.
            sb.append(throwable.getMessage() + "\n");
            StackTraceElement[] messages = throwable.getStackTrace();
            int length = messages.length;
            for (int i = 0; i < length; i++) {
                sb.append(messages[i].toString() + "\n");
            }
            e(Constants.TAG_EXCEPTION, sb.toString());
        }
    }

    private static Throwable getCause(Throwable e) {
        if (e.getCause() != null) {
            return e.getCause();
        }
        return null;
    }
}
