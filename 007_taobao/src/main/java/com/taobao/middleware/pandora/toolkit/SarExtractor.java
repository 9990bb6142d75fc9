/*
 * Reads a sar directory's version and unpacks a tgz archive into a sar directory beside it.
 * decompressSar expects the archive to produce a folder with the fixed sar name in the archive's
 * parent directory, and it reports success only if that folder exists afterwards. getSarVersion
 * reads the "sar" key of the properties file inside such a folder.
 */
package com.taobao.middleware.pandora.toolkit;

import com.taobao.middleware.pandora.toolkit.commons.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Sar提取器
 * */
public class SarExtractor {
    /** sar版本文件名 */
    private static final String SAR_VERSION_FILE_NAME = "version.properties";
    /** sar目录名 */
    private static final String SAR_FOLDER_NAME = "taobao-hsf.sar";

    /**
     * 获取sar版本号
     * */
    public static String getSarVersion(File sarFile) {
        if (sarFile == null || !sarFile.exists()) {
            throw new IllegalArgumentException("parameter 'sarFile' is null or does not exist.");
        }
        
        if (!sarFile.isDirectory()) {
        	throw new IllegalArgumentException("parameter 'sarFile'[" + FileUtils.getAbsolutePath(sarFile)
					+ "] is not a directory.");
        }

        // A missing properties file gives null plus a message on stderr; a failed load or an
        // absent "sar" key also yield null.
        File versionFile = new File(sarFile, SAR_VERSION_FILE_NAME);
        if (!versionFile.exists()) {
            System.err.println("[PandoraToolkit - SarExtractor.getSarVersion(File)] >> Get sar version failed. File["
                    + FileUtils.getAbsolutePath(versionFile) + "] does not exist.");
            return null;
        }

        Properties prop = new Properties();
        FileInputStream is = null;
        String sarVersion = null;
        try {
            is = new FileInputStream(versionFile);
            prop.load(is);
            sarVersion = prop.getProperty("sar");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(is);
        }

        return sarVersion;
    }

    /**
     * 解压缩并获取对应的Sar目录
     * <p>
     * 如果已存在taobao-hsf.sar目录，则删除
     * </p>
     * */
    public static File decompressSar(File tgzSarFile) {
        if (tgzSarFile == null || !tgzSarFile.exists()) {
            throw new IllegalArgumentException("parameter 'tgzSarFile' is null or does not exist.");
        }
        
        if (!tgzSarFile.isFile()) {
        	throw new IllegalArgumentException("parameter 'tgzSarFile'[" + FileUtils.getAbsolutePath(tgzSarFile)
					+ "] is not a file.");
        }
        
        
        File sarFile = new File(tgzSarFile.getParent(), SAR_FOLDER_NAME);
        // Any existing folder is deleted first, so the existence check below succeeds only when
        // this extraction created the folder.
        if (sarFile.exists()) {
            FileUtils.deleteDir(sarFile);
        }
        
        FileUtils.decompressTgzFile(tgzSarFile.getPath(), false);
        
        if (sarFile.exists() && sarFile.isDirectory()) {
            return sarFile;
        }
        
        // Null means the extraction produced no folder with the expected name.
        return null;
    }
}
