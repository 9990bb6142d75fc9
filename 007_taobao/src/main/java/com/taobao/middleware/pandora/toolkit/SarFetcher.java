/*
 * Resolves a sar version and downloads the matching archive from a fixed remote service. The
 * version comes from the sar.version system property, or else from the service's recommendation.
 * isSarVersionValid asks the service about that version before downloadSar fetches the archive
 * into an existing directory. Failures are returned as null with messages on stderr. Blank
 * arguments, and a destination that is not an existing directory, raise IllegalArgumentException.
 */
package com.taobao.middleware.pandora.toolkit;

import com.taobao.middleware.pandora.toolkit.commons.HttpUtils;
import com.taobao.middleware.pandora.toolkit.commons.StringUtils;

import java.io.File;

/**
 * Sar管理器
 * <p>
 * 提供Sar版本获取、Sar下载等操作<br>
 * </p>
 * */
public class SarFetcher {
    /**
     * Read by getSystemSarVersion; set on the command line as -Dsar.version.
     */
    public static final String SAR_VERSION_PROPERTY_NAME = "sar.version";
    private static final String GET_SAR_VERSION_URL = "http://toolkit-console.example:9999/pandora-web/api/getRecommandSarVersion.do";
    private static final String CHECK_SAR_VERSION_URL = "http://toolkit-console.example:9999/pandora-web/api/getSar.do?version=";
    private static final String DOWNLOAD_SAR_URL_BASE = "http://toolkit-console.example:9999/pandora-web/sar/";
    private static final String SAR_FILE_NAME = "taobao-hsf.tgz";

    /**
     * 获取推荐的sar版本
     * */
    public static String getRecommendedSarVersion() {
        return HttpUtils.getRequestResult(GET_SAR_VERSION_URL);
    }

    /**
     * 获取用户设置的sar版本
     * */
    public static String getSystemSarVersion() {
        return System.getProperty(SAR_VERSION_PROPERTY_NAME);
    }

    /**
     * 获取默认的sar版本
     * <p>
     * 默认sar版本获取顺序:<br>
     * 1. 系统属性中的sar版本property<br>
     * 2. 推荐的sar版本<br>
     * </p>
     * */
    public static String getDefaultSarVersion() {
        // A blank property, not only a missing one, falls through to the remote recommendation,
        // and a blank recommendation yields null.
        String sarVersion = getSystemSarVersion();
        if (StringUtils.isBlank(sarVersion)) {
            sarVersion = getRecommendedSarVersion();
            if (StringUtils.isBlank(sarVersion)) {
                return null;
            }
        }
        return sarVersion;
    }

    /**
     * 判断sar版本是否有效
     * */
    public static boolean isSarVersionValid(String sarVersion) {
        String sarJsonStr = HttpUtils.getRequestResult(CHECK_SAR_VERSION_URL + sarVersion);
        // Searches the raw response text for the substring "success":false without parsing it as
        // JSON, so any other non-null response counts as valid.
        if (sarJsonStr == null || sarJsonStr.contains("\"success\":false")) {
            return false;
        }
        return true;
    }

    /**
     * 下载sar
     * <p>
     * 指定sar版本号，下载sar到指定的已存在目录位置
     * </p>
     * */
    public static File downloadSar(String sarVersion, String destSarPath) {
        if (StringUtils.isBlank(sarVersion)) {
            throw new IllegalArgumentException("parameter 'sarVersion' can not be blank.");
        }

        if (StringUtils.isBlank(destSarPath)) {
            throw new IllegalArgumentException("parameter 'destSarPath' can not be blank.");
        }
        File destSarBase = new File(destSarPath);
        // A path that does not exist also takes the else branch and throws, so the directory must
        // be created beforehand.
        if (destSarBase.exists() && !destSarBase.isFile()) {
            if (isSarVersionValid(sarVersion)) {
                File tgzSarFile = new File(destSarBase, SAR_FILE_NAME);
                // Removes any earlier archive, so the path holds only what this download writes.
                if (tgzSarFile.exists()) {
                    tgzSarFile.delete();
                }
                String downloadUrl = DOWNLOAD_SAR_URL_BASE + sarVersion + "/" + SAR_FILE_NAME;
                // The file is returned whenever the download call reports success; no size or
                // format check is made here.
                if (HttpUtils.downloadFile(downloadUrl, tgzSarFile.getPath())) {
                    return tgzSarFile;
                }
            } else {
                System.err
                        .println("[PandoraToolkit - SarFetcher.downloadSar(String, String)] >> Download taobao-hsf.tgz from pandora-web failed."
                                + " Invalid sar version: " + sarVersion + ". Please try other sar repository.");
            }
        } else {
            throw new IllegalArgumentException("'destSarPath' is not a directory.");
        }
        return null;
    }

    /**
     * 下载sar
     * <p>
     * 根据默认sar版本号，下载sar到指定的已存在目录位置
     * </p>
     * */
    public static File downloadSar(String destSarPath) {
        // Makes a remote request for the recommended version when the system property is blank.
        String sarVersion = getDefaultSarVersion();
        if (sarVersion == null) {
            System.err
                    .println("[PandoraToolkit - SarFetcher.downloadSar(String)] >> Get default sar version failed."
                            + " Neither '-Dsar.version' nor recommended sar version found.");
            return null;
        }
        return downloadSar(sarVersion, destSarPath);
    }
}
