/*
 * Shared settings: a version flag, the minimum accepted archive size, a legacy download base, and
 * per-thread version and preferred-URL values that default to empty.
 */
package com.taobao.hsf.standalone.util;

public class Constant {
    public static int main_version = 1;

    // 指定版本时用户可控项
    public static int MIN_TGZ_SAR_SIZE= 10 * 1024 * 1024;       // sar包最小不能低于10M
    // every thread starts with NO_VALUE
    public static ThreadLocal<String> version = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return NO_VALUE;
        }
    };
    public static ThreadLocal<String> perferDownloadUrl = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return NO_VALUE;
        }
    };

    public static final String NO_VALUE = "";

    public static final String HSF_DOWNLOAD_SAR_URL = "http://sarstore.example/hsfversion/hsf";

    /**
     * Affects only the thread that initializes the class, setting the same empty value.
     */
    static
    {
        version.set(NO_VALUE);
        perferDownloadUrl.set(NO_VALUE);
    }

}
