/*
 * Static helpers for querying the IDE and its installed plugins, comparing IDE versions, and
 * recording usage events. The stat methods build REvent records and hand them to the RDataHelper
 * singleton. The domain defaults to CLOUD and the trace id has the form "TYPENAME_uuid".
 * statDeployStart and statDeployEnd reuse the caller's trace id when one is present, so a start
 * and its end share one id. Loading the class also loads the MySQL JDBC driver and sets a
 * DriverManager login timeout.
 */
package com.tordenix.intellij.util;

import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.updateSettings.impl.PluginDownloader;
import com.intellij.openapi.updateSettings.impl.UpdateChecker;
import com.intellij.openapi.util.Version;

import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.logging.log4j.LogManager;

/**
 * @Description 工具类
 */
public class PluginUtils {

    /**
     * Log4j logger for errors and debug detail; the java.util.logging logger below is used by the
     * update check.
     */
    private static org.apache.logging.log4j.Logger log4jLogger = LogManager.getLogger(PluginUtils.class);

    static {
        try {
            // If the driver class is missing, the error is logged and class initialization still
            // completes.
            Class.forName("com.mysql.jdbc.Driver");
            // Process-wide setting in seconds, applying to every later DriverManager connection
            // attempt.
            DriverManager.setLoginTimeout(5);
        } catch (ClassNotFoundException e) {
            log4jLogger.error("failed to load mysql jdbc driver", e);
        }
    }


    public static Logger logger = Logger.getLogger(PluginUtils.class.getName());


    /**
     * Returns null when the id or descriptor can't be resolved or any exception is thrown.
     */
    public static String getPluginVersion() {
        try {
            PluginId pid = PluginId.getId("com.tordenix.intellij.toolkit-intellij");
            if (pid == null) {
                return null;
            }
            IdeaPluginDescriptor pd = PluginManager.getPlugin(pid);
            if (pd == null) {
                return null;
            }
            return pd.getVersion();
        } catch (Exception ex) {
            if (log4jLogger.isDebugEnabled()) {
                log4jLogger.debug("get plugin version failed", ex);
            }
            return null;
        }
    }


    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public static String getOs() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }


    /**
     * Unlike getPluginVersion, a missing plugin yields an empty string rather than null, and
     * exceptions are not caught.
     */
    public static String getMavenPluginVersion() {
        PluginId pid = PluginId.getId("org.jetbrains.idea.maven");
        if (pid == null) {
            return "";
        }
        IdeaPluginDescriptor pd = PluginManager.getPlugin(pid);
        if (pd == null) {
            return "";
        }
        return pd.getVersion();
    }




    public static String getIdeVersion() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        if (info == null) {
            return "";
        }
        return info.getVersionName() + " " + info.getFullVersion();
    }

    /**
     * Returns the downloader whose plugin id equals the argument exactly. Returns null when there
     * is no update list or no match, or when anything is thrown, errors included; failures are
     * logged as warnings.
     */
    public static PluginDownloader checkUpdateAndReturnDownloader(String pluginId){
        try {
            Collection<PluginDownloader> list = UpdateChecker.getPluginUpdates();
            if (list == null) {
                return null;
            }
            for (PluginDownloader pd : list) {
                if (pluginId.equals(pd.getPluginId())) {
                    logger.info("new version: " + pd.getPluginVersion());
                    return pd;
                }
            }
            return null;
        }catch (Throwable ex){
            logger.warning(ex.getMessage());
            return null;
        }
    }

    public static void statDeployEnd(boolean success, String msg, REvent deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        EventTypeEnum eventTypeEnum = deployType.getEventType();
        String domain = deployType.getDomain();


        // A blank domain falls back to CLOUD. A blank trace id gets a fresh one, so an end event
        // without a matching start still carries an id.
        REvent event = REvent.builder().domain(Utils.isBlank(domain) ? EventDomainEnum.CLOUD.name() : domain)
                .eventType(eventTypeEnum)
                .traceType(success ? TraceTypeEnum.SUCCESS : TraceTypeEnum.FAILED)
                .traceId(StringUtils.isBlank(deployType.getTraceId()) ? generateTraceId(eventTypeEnum) : deployType.getTraceId())
                .extraInfo(data).build();
        RDataHelper.getInstance().addREvent(event);
    }

    public static void statDeployStart(String msg, REvent deployType) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        EventTypeEnum eventTypeEnum = deployType.getEventType();
        String domain = deployType.getDomain();

        // Same shape as statDeployEnd but always uses trace type START, so callers pass the same
        // trace id to both to pair them.
        REvent event = REvent.builder().domain(Utils.isBlank(domain) ? EventDomainEnum.CLOUD.name() : domain)
                .eventType(eventTypeEnum)
                .traceType(TraceTypeEnum.START)
                .traceId(StringUtils.isBlank(deployType.getTraceId()) ? generateTraceId(eventTypeEnum) : deployType.getTraceId())
                .extraInfo(data).build();
        RDataHelper.getInstance().addREvent(event);
    }

    /**
     * One-off event: always NORMAL trace type, CLOUD domain, a new trace id and no extra info.
     */
    public static void stat(EventTypeEnum eventTypeEnum) {
        REvent event = REvent.builder().domain(EventDomainEnum.CLOUD.name()).eventType(eventTypeEnum)
                .traceType(TraceTypeEnum.NORMAL).traceId(generateTraceId(eventTypeEnum))
                .build();
        RDataHelper.getInstance().addREvent(event);
    }

    @Deprecated
    public static boolean pluginIsInstalledByName(String pluginName) {
        // Compares display names exactly and case-sensitively; the stream stops at the first
        // match.
        return Arrays.stream(PluginManager.getPlugins()).anyMatch(
                d -> d.getName().equals(pluginName));
    }

    @Deprecated
    public static boolean pluginIsInstalledById(String id) {
        return PluginManager.getPlugin(PluginId.getId(id)) != null;
    }

    @Deprecated
    public static boolean pluginIsInstalledByClassName(String className) {
        return PluginManager.getPluginByClassName(className) != null;
    }

    /**
     * An installed but disabled plugin yields false, as does an unknown id.
     */
    public static boolean pluginIsInstalledAndEnabledById(String id) {
        IdeaPluginDescriptor descriptor = PluginManager.getPlugin(PluginId.getId(id));
        return descriptor != null && descriptor.isEnabled();
    }

    /**
     * Equal versions count as true. If the current version can't be determined, this throws a
     * RuntimeException rather than returning a guess.
     */
    public static boolean isIdeaVersionBiggerOrEqualsThan(Version version) {
        Version cur = VersionUtils.curVersion();
        if (cur != null) {
            return cur.compareTo(version) >= 0;
        }
        throw new RuntimeException("failed to get idea api version");
    }

    public static  boolean isIdeaVersionBiggerOrEqualsThan(String versionStr) {
        Version version = Version.parseVersion(versionStr);
        return isIdeaVersionBiggerOrEqualsThan(version);
    }

    public static String generateTraceId(EventTypeEnum eventTypeEnum) {
        // For example, EventTypeEnum.TERMINAL gives "TERMINAL_" followed by a random 36-character
        // UUID, so repeated calls never share an id.
        return String.format("%s_%s", eventTypeEnum.name(), UUID.randomUUID());
    }

}
