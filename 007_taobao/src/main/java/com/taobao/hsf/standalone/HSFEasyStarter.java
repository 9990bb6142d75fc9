/*
 * Convenience entry points that prepare a sar of a given version under a release directory and
 * start the mini container from it. The version-and-identifier starters first point the
 * configuration, log and temp directories at per-identifier subfolders of the lightapi home
 * through system properties, and register a shutdown hook that deletes the configuration and temp
 * folders; only then do they call start(releasePath, version). start locates or prepares the sar
 * through HSFSarUtil and hands its path to HSFMiniContainer, which starts only once per JVM.
 * setDownloadUrl and setVersion store values in Constant; setVersion feeds the deprecated
 * no-argument start.
 */
package com.taobao.hsf.standalone;

import com.taobao.hsf.standalone.sar.HSFSarUtil;
import com.taobao.hsf.standalone.util.Constant;
import com.taobao.hsf.standalone.util.IOUtil;

import java.io.File;
import java.util.Map;

/**
 * 提供简易的接口，来启动HSFMiniContainer.
 */
public class HSFEasyStarter {

    /**
     * Resolved once at class load from the user.home property; for example, /home/u gives
     * /home/u/lightapi, and the release path becomes /home/u/lightapi/release.
     */
    public static final String DEFAULT_LIGHTAPI_HOME = System.getProperty("user.home") + "/lightapi";
    public static final String DEFAULT_RELEASE_PATH = DEFAULT_LIGHTAPI_HOME + "/release";

    /**
     * 已被舍弃
     */
    @Deprecated
    public static void start() {
        startWithVersionAndIdentifier(Constant.version.get(), "default");
    }

    /**
     * 准备指定版本的sar包并启动HSFMiniContainer, releasePath为空时使用默认路径
     */
    public static void start(String releasePath, String version) {
        // Null is rejected, but a blank releasePath falls back to the default release folder; an
        // empty version is allowed, since startFromPath and startWithIdentifier both pass one.
        if (releasePath == null || version == null) {
            throw new IllegalArgumentException("releasePath or version can't be null");
        } else if (releasePath.trim().length() == 0) {
            releasePath = DEFAULT_RELEASE_PATH;
        }
        // The sar is looked up in a version-named subfolder of the release path.
        String sarBasePath = IOUtil.buildDirPath(releasePath, version);
        String sarPath = null;
        try {
            sarPath = HSFSarUtil.prepareHSFSar(sarBasePath, version);
            if (sarPath == null) {
                throw new RuntimeException("Prepare taobao-hsf.sar[" + version + "] under path[" + sarBasePath + "] failed");
            }
            // HSFMiniContainer.start does nothing after its first call in the JVM, so a second
            // start with another version or path has no effect.
            HSFMiniContainer.start(sarPath);
        } catch (Exception e) {
            // Every failure, including the null-path exception thrown just above, is wrapped again
            // with the sar path, which is still null if preparation itself threw.
            throw new RuntimeException("HSFMiniContainer.start(sarPath) fail, please check your sar under path: " + sarPath, e);
        }
    }

    /**
     * 从sar包本地启动
     */
    public static void startFromPath(String releasePath) {
        // Passes an empty version string to start, so the default-path fallback still applies but
        // no version is named.
        start(releasePath, "");
    }

    public static void startWithVersion(String version) {
        startWithVersionAndIdentifier(version, "default");
    }

    @Deprecated
    public static void startWithIdentifier(String identifier) {
        startWithVersionAndIdentifier("", identifier);
    }

    public static void startWithVersionAndIdentifier(String version, String identifier) {
        String standaloneHome = DEFAULT_LIGHTAPI_HOME;
        String releasePath = DEFAULT_RELEASE_PATH;
        // Runs before start so the per-identifier system properties are already set when start
        // launches the container.
        multiProcess(standaloneHome, identifier);
        start(releasePath, version);
    }

    public static void startWithVersionAndIdentifier(String version, String identifier,int port) {
        String standaloneHome = DEFAULT_LIGHTAPI_HOME;
        String releasePath = DEFAULT_RELEASE_PATH;
        multiProcess(standaloneHome, identifier);
        // A port of -1 means hsf.server.port is left as it is.
        if(port != -1)
            System.setProperty("hsf.server.port", Integer.toString(port));
        start(releasePath, version);
    }

    // 按identifier区分配置、日志以及pandora临时目录
    private static void multiProcess(String standaloneHome, String identifier) {
        // For identifier a, this gives <home>/osgidir/a, <home>/logs/a and <home>/pandora/a, so
        // processes with distinct identifiers do not share these folders.
        String osgiDir = standaloneHome + "/osgidir/" + identifier;
        String logsDir = standaloneHome + "/logs/" + identifier;
        String pandoraDir = standaloneHome + "/pandora/" + identifier;
        // 指定OSGi配置目录
        System.setProperty("hsf.configuration.dir", osgiDir);
        // 指定日志路径
        System.setProperty("HSF.LOG.PATH", logsDir);
        // 指定Pandora temp目录
        System.setProperty("com.taobao.pandora.tmp_path", pandoraDir);
        // pandora.qos.port设置为0
        System.setProperty("pandora.qos.port", "0");
        // 在程序退出的时候，清理掉OSGi配置目录和Pandora temp目录
        Runtime.getRuntime().addShutdownHook(new TmpDirCleaner(osgiDir, pandoraDir));
    }

    /**
     * Shutdown-hook thread that deletes the configuration and temp folders but keeps the logs
     * folder; each multiProcess call registers a new one.
     */
    private static class TmpDirCleaner extends Thread {

        private String osgiDirPath;
        private String pandoraDirPath;

        public TmpDirCleaner(String osgiDirPath, String pandoraDirPath) {
            this.osgiDirPath = osgiDirPath;
            this.pandoraDirPath = pandoraDirPath;
        }

        @Override
        public void run() {
            IOUtil.deleteDir(new File(osgiDirPath));
            IOUtil.deleteDir(new File(pandoraDirPath));
        }
    }

    /**
     * 通过HSFStarter获取HSF consumer的服务对象
     *
     * @param interfaceName     interface
     * @param serviceVersion    version
     * @param group             group
     */
    @Deprecated
    public static Object getRemotingServiceWithoutSpring(String interfaceName, String serviceVersion, String group) {
        // Needs the container started first, because HSFStarter resolves the consumer class from
        // the map it fills during start.
        return HSFStarter.getRemotingServiceWithoutSpring(interfaceName, serviceVersion, group);
    }

    /**
     * 通过HSFStarter发布HSF provider
     *
     * @param interfaceName       interface
     * @param serviceVersion      version
     * @param serviceInstance     instance
     * @param stringSetterParam   参数为String的setter方法名到参数值的映射, 如group
     */
    @Deprecated
    public static Object createProviderWithoutSpring(String interfaceName, String serviceVersion, Object serviceInstance, Map<String, String> stringSetterParam) {
        return HSFStarter.createProviderWithoutSpring(interfaceName, serviceVersion, serviceInstance, stringSetterParam);
    }

    /**
     * 设置优先使用的下载地址perferDownloadUrl
     *
     * @param downloadUrl
     */
    public static void setDownloadUrl(String downloadUrl) {
        // Blank strings are rejected as well as null.
        if (downloadUrl == null || downloadUrl.trim().length() == 0) {
            throw new IllegalArgumentException("downloadUrl cannot be null or empty");
        }
        Constant.perferDownloadUrl.set(downloadUrl);
    }

    /**
     * 设置standalone版版本
     *
     * @param version
     */
    public static void setVersion(String version) {
        // Unlike setDownloadUrl, an empty version string is accepted here.
        if (version == null) {
            throw new IllegalArgumentException("version cannot be null");
        }
        Constant.version.set(version);
    }

}
