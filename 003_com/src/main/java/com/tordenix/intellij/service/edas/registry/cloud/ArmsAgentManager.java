/*
 * Manages a downloadable agent jar that a registry connection can attach. It decides whether to
 * use the agent, finds its jar, downloads and unpacks it, and rewrites its config file for the
 * chosen region. There are three flavors (default, community and public), each with its own remote
 * zip, local zip, install directory, extraction marker and jar. Every flavor-aware method checks
 * the EdasRegistryContext for community first, then public, and otherwise uses default, so a null
 * context always means default. getAgentJarPath throws until downloadAgent has produced the jar,
 * and updateAgentProperties edits the config file that the unzip leaves in the install directory.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectAdvanceModel;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ArmsAgentManager {
    /**
     * Default flavor locations, all under AGENT_DIR_3_0_0. The remote zip is fetched to the local
     * zip and unpacked into AGENT_DIR_3_0_0, so the archive must yield ARMS_AGENT_DIR with the
     * bootstrap jar inside it, because that jar's presence is the only test isAgentDownloaded
     * applies.
     */
    public static final String ARMS_AGENT_REMOTE_ZIP = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/ArmsAgent.zip";
    public static final String ARMS_AGENT_LOCAL_ZIP = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgent.zip";
    public static final String ARMS_AGENT_DIR = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgent";
    /**
     * Marker file that downloadAndExtract creates just before unzipping and deletes once unzip
     * returns; if unzip throws, the marker stays on disk.
     */
    public static final String ARMS_AGENT_EXTRACTING = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "extracting_agent";
    private static final String ARMS_AGENT_JAR = ARMS_AGENT_DIR + File.separator + "arms-bootstrap-1.7.0-SNAPSHOT.jar";

    /**
     * Community flavor, chosen whenever the context reports isEdasCommunity, even if isEdasPublic
     * is also true.
     */
    public static final String COMMUNITY_ARMS_AGENT_DIR = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgentCommunity";
    private static final String COMMUNITY_ARMS_AGENT_JAR = COMMUNITY_ARMS_AGENT_DIR + File.separator + "arms-bootstrap-1.7.0-SNAPSHOT.jar";
    public static final String COMMUNITY_ARMS_AGENT_LOCAL_ZIP = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgentCommunity.zip";
    public static final String COMMUNITY_ARMS_AGENT_EXTRACTING = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "extracting_agent_community";
    public static final String COMMUNITY_ARMS_AGENT_REMOTE_ZIP = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/ArmsAgentCommunity.zip";

    /**
     * Public flavor, chosen only when the context is public and not community.
     */
    public static final String PUBLIC_ARMS_AGENT_DIR = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgentPublic314";
    private static final String PUBLIC_ARMS_AGENT_JAR = PUBLIC_ARMS_AGENT_DIR + File.separator + "arms-bootstrap-1.7.0-SNAPSHOT.jar";
    public static final String PUBLIC_ARMS_AGENT_LOCAL_ZIP = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "ArmsAgentPublic314.zip";
    public static final String PUBLIC_ARMS_AGENT_EXTRACTING = AgentConstants.AGENT_DIR_3_0_0 + File.separator + "extracting_agent_public";
    public static final String PUBLIC_ARMS_AGENT_REMOTE_ZIP = "https://edas-bj.oss-cn-beijing.aliyuncs.com/etrans/3.0.0/ArmsAgentPublic314.zip";


    /**
     * One lock shared by all three flavors, so a download of one flavor makes a download of any
     * other flavor wait.
     */
    private static final Object downloadLockObj = new Object();
    /**
     * These tables are filled once in the static block and only read afterwards. The trace table
     * also serves as the list of supported regions: useArmsAgent and updateAgentProperties both
     * test containsKey on it before doing anything region-specific.
     */
    private static final Map<String, String> regionToTraceEndpoint = new ConcurrentHashMap<>();
    private static final Map<String, String> regionToMetricEndpoint = new ConcurrentHashMap<>();
    private static final Map<String, String> regionToMetaEndpoint = new ConcurrentHashMap<>();
    private static final Map<String, String> regionToCollectorEndpoint = new ConcurrentHashMap<>();
    private static final Map<String, String> regionToAddressServerEndpoint = new ConcurrentHashMap<>();

    static {
        // trace
        regionToTraceEndpoint.put("cn-beijing", "arms-dc-bj.aliyuncs.com");
        regionToTraceEndpoint.put("cn-hangzhou", "arms-dc-hz.aliyuncs.com");
        regionToTraceEndpoint.put("cn-shanghai", "arms-dc-sh.aliyuncs.com");
        regionToTraceEndpoint.put("cn-qingdao", "arms-dc-qd.aliyuncs.com");
        regionToTraceEndpoint.put("cn-shenzhen", "arms-dc-sz.aliyuncs.com");
        regionToTraceEndpoint.put("cn-zhangjiakou", "arms-dc-zb.aliyuncs.com");
        regionToTraceEndpoint.put("cn-hongkong", "arms-dc-hk.aliyuncs.com");
        regionToTraceEndpoint.put("ap-southeast-1", "arms-dc-sg.aliyuncs.com");
        regionToTraceEndpoint.put("cn-chengdu", "dc-cn-chengdu.arms.aliyuncs.com");
        regionToTraceEndpoint.put("center", "");

        // Metric
        regionToMetricEndpoint.put("cn-beijing", "cn-beijing.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-hangzhou", "cn-hangzhou.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-shanghai", "cn-shanghai.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-qingdao", "cn-qingdao.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-shenzhen", "cn-shenzhen.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-zhangjiakou", "cn-zhangjiakou.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-hongkong", "cn-hongkong.arms.aliyuncs.com");
        regionToMetricEndpoint.put("ap-southeast-1", "ap-southeast-1.arms.aliyuncs.com");
        regionToMetricEndpoint.put("cn-chengdu", "cn-chengdu.arms.aliyuncs.com");
        regionToMetricEndpoint.put("center", "");

        // Meta
        regionToMetaEndpoint.put("cn-beijing", "arms-dc-bj.aliyuncs.com");
        regionToMetaEndpoint.put("cn-hangzhou", "arms-dc-hz.aliyuncs.com");
        regionToMetaEndpoint.put("cn-shanghai", "arms-dc-sh.aliyuncs.com");
        regionToMetaEndpoint.put("cn-qingdao", "arms-dc-qd.aliyuncs.com");
        regionToMetaEndpoint.put("cn-shenzhen", "arms-dc-sz.aliyuncs.com");
        regionToMetaEndpoint.put("cn-zhangjiakou", "arms-dc-zb.aliyuncs.com");
        regionToMetaEndpoint.put("cn-hongkong", "arms-dc-hk.aliyuncs.com");
        regionToMetaEndpoint.put("ap-southeast-1", "arms-dc-sg.aliyuncs.com");
        regionToMetaEndpoint.put("cn-chengdu", "dc-cn-chengdu.arms.aliyuncs.com");
        regionToMetaEndpoint.put("center", "");

        // Collector
        regionToCollectorEndpoint.put("cn-beijing", "arms-dc-bj.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-hangzhou", "arms-dc-hz.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-shanghai", "arms-dc-sh.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-qingdao", "arms-dc-qd.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-shenzhen", "arms-dc-sz.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-zhangjiakou", "arms-dc-zb.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-hongkong", "arms-dc-hk.aliyuncs.com");
        regionToCollectorEndpoint.put("ap-southeast-1", "arms-dc-sg.aliyuncs.com");
        regionToCollectorEndpoint.put("cn-chengdu", "dc-cn-chengdu.arms.aliyuncs.com");
        regionToCollectorEndpoint.put("center", "");

        // Address Server
        regionToAddressServerEndpoint.put("cn-beijing", "addr-bj-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-hangzhou", "addr-hz-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-shanghai", "addr-sh-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-qingdao", "addr-qd-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-shenzhen", "addr-sz-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-zhangjiakou", "addr-cn-zhangjiakou-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-hongkong", "addr-hk-internal.edas.aliyuncs.com");
        regionToAddressServerEndpoint.put("ap-southeast-1", "addr-singapore-internal.edas.aliyun.com");
        regionToAddressServerEndpoint.put("cn-chengdu", "acm.aliyun.com");
        regionToAddressServerEndpoint.put("center","dncs-server");
    }

    /**
     * Returns a decision from checks run in a fixed order, where the first match wins. A non-EDAS
     * product gives false, and an advance model with the agent disabled also gives false, even
     * when flow control or community is set. Flow control on gives true, and a community context
     * gives true. A real app choice (non-blank id that is not the SELECT_TIPS placeholder) in a
     * region listed in the trace table gives true. Finally, a configured EDAS endpoint that does
     * not end in aliyuncs.com gives true only when the region matches the one in the default
     * flavor's local config.
     */
    public static boolean useArmsAgent(EdasPreferenceModel.EdasServiceConnectModel connectModel, EdasRegistryContext connectContext, Project project) {
        if (!connectModel.isEdasProduct()) {
            return false;
        }
        if (connectModel.getAdvanceModel() != null) {
            if (connectModel.getAdvanceModel().isDisableArmsAgent()) {
                return false;
            }
        }

        if (connectModel.isEnableFlowControl()) {
            return true;
        }

        if (connectContext != null && connectContext.isEdasCommunity()) {
            return true;
        }

        if (connectModel.getRegion() != null && connectModel.getApp() != null
                && StringUtils.isNotBlank(connectModel.getApp().getAppId())
                && !EdasAppModel.SELECT_TIPS.getAppId().equals(connectModel.getApp().getAppId())) {
            // For example, region cn-hangzhou with a chosen app returns true here; an unlisted
            // region falls through to the endpoint check.
            if (regionToTraceEndpoint.containsKey(connectModel.getRegion().getRegionId())) {
                return true;
            }
        }

        // The EndpointStore application service is fetched only after every cheaper check has
        // failed.
        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();
        if (endpointModel != null && StringUtils.isNotBlank(endpointModel.getEdasEndpoint())) {
            if (!endpointModel.getEdasEndpoint().endsWith("aliyuncs.com")) {
                // Custom endpoint: use the agent only when the region matches the one in the local agent config
                String armsConfigRegionId = getArmsAgentConfigRegion();
                // Here getRegion() is dereferenced without the null check used above, so this
                // branch assumes a region is set. An empty string from getArmsAgentConfigRegion
                // only matches an empty region id.
                if (connectModel.getRegion().getRegionId().equals(armsConfigRegionId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Always reads the default flavor's config, whatever flavor the caller uses. For a line
     * "profiler.acm.region.id=cn-shanghai" the capture group returns cn-shanghai, stopping at the
     * first whitespace.
     */
    private static String getArmsAgentConfigRegion() {
        try {
            Pattern pattern = Pattern.compile("profiler.acm.region.id=([^\\s]+)");
            String armsConfigFile = ARMS_AGENT_DIR + File.separator + "arms-agent.config";
            byte[] bytes = Files.readAllBytes(Paths.get(armsConfigFile));
            String s = new String(bytes, StandardCharsets.UTF_8);

            Matcher matcher = pattern.matcher(s);
            // No matching key returns an empty string, as does any read error caught below, so
            // callers cannot tell a missing file from a missing key.
            if (!matcher.find()) {
                return "";
            }
            return matcher.group(1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Rewrites the selected flavor's arms-agent.config in place. The file must already exist
     * (readAllBytes throws otherwise), and connectModel must carry a region.
     */
    public static void updateAgentProperties(EdasRegistryContext connectContext, EdasPreferenceModel.EdasServiceConnectModel connectModel) throws Exception {
        String armsConfigFile = null;
        if (connectContext != null && connectContext.isEdasCommunity()) {
            armsConfigFile = COMMUNITY_ARMS_AGENT_DIR + File.separator + "arms-agent.config";
        } else if (connectContext != null && connectContext.isEdasPublic()) {
            armsConfigFile = PUBLIC_ARMS_AGENT_DIR + File.separator + "arms-agent.config";
        } else {
            armsConfigFile = ARMS_AGENT_DIR + File.separator + "arms-agent.config";
        }

        byte[] bytes = Files.readAllBytes(Paths.get(armsConfigFile));
        String s = new String(bytes, StandardCharsets.UTF_8);
        String regionId = connectModel.getRegion().getRegionId();

        // An unlisted region returns before anything is written, leaving the file untouched,
        // including any trace block from an earlier call.
        if (!regionToTraceEndpoint.containsKey(regionId)) {
            return;
        }
        // Each replaceAll only swaps the value of a key already in the file; a key that is absent
        // is not added. For region cn-beijing, the collector ip becomes the trace table's host for
        // cn-beijing and the acm endpoint becomes the address-server table's host.
        s = s.replaceAll("profiler.acm.region.id=[^\\s]+", "profiler.acm.region.id=" + regionId);
        s = s.replaceAll("profiler.mse.region=[^\\s]+", "profiler.mse.region=" + regionId);
        s = s.replaceAll("profiler.collector.ip=[^\\s]+", "profiler.collector.ip=" + regionToTraceEndpoint.get(regionId));
        s = s.replaceAll("profiler.acm.endpoint=[^\\s]+", "profiler.acm.endpoint=" + regionToAddressServerEndpoint.get(regionId));

        EdasServiceConnectAdvanceModel advanceModel = connectModel.getAdvanceModel();
        // Removes the local-trace block appended below on an earlier call: with (?s), the match
        // spans from the newline before profiler.local.enable through the stringCacheTime line.
        // This keeps repeated calls from stacking duplicate blocks, and it also leaves tracing off
        // when the current call does not re-add the block.
        s = s.replaceAll("(?s)\nprofiler.local.enable.*profiler.local.stringCacheTime=[0-9]+\n", "");
        // This branch dereferences connectContext, so enabling trace requires a non-null context.
        if (advanceModel != null && advanceModel.isEnableTrace()) {
            String projectName = connectContext.getProject().getName();
            String configName = connectContext.getConfigName();
            // The log path is built as the trace log root, then the project name, then the config
            // name plus ".log", giving one log per run configuration.
            String logPath = EdasRegistryConstants.EDAS_LOGS_TRACE + File.separator + projectName + File.separator + configName + ".log";

            File logFile = new File(logPath);
            // The previous log is deleted and recreated empty, so each config update starts a
            // fresh trace log.
            if (logFile.exists()) {
                logFile.delete();
            }
            EdasServiceConnectUtils.touch(logFile);
            // The block must begin with a newline and end with the stringCacheTime line plus a
            // trailing newline, because the removal pattern above only matches that exact shape.
            s += "\nprofiler.local.enable=true\n";
            s += "profiler.local.outputToStdout=true\n";
            s += "profiler.local.outputToLog=true\n";
            s += "profiler.local.logPath=" + EdasComponentUtils.escapeWindowsPath(logPath) + "\n";
            s += "profiler.local.regionId=" + regionId + "\n";
            s += "profiler.local.consoleDomain=arms.console.aliyun.com\n";
            s += "profiler.local.apiCacheCount=100000\n";
            s += "profiler.local.sqlCacheCount=1000\n";
            s += "profiler.local.stringCacheCount=1000\n";
            s += "profiler.local.apiCacheTime=10\n";
            s += "profiler.local.sqlCacheTime=5\n";
            s += "profiler.local.stringCacheTime=5\n";
        }

        // Written back as UTF-8 to the same path it was read from.
        Files.write(Paths.get(armsConfigFile), s.getBytes(StandardCharsets.UTF_8));
    }

    @Deprecated
    public static String getIpByRegion(String region) {
        // Returns null for a region missing from the trace table.
        return regionToTraceEndpoint.get(region);
    }

    @Deprecated
    public static String getEndpointByRegion(String region) {
        // Returns null for a region missing from the address-server table.
        return regionToAddressServerEndpoint.get(region);
    }

    /**
     * Resolves the install directory for the context's flavor using the same community-then-public
     * order as the other flavor-aware methods.
     */
    public static String getAgentDirPath(EdasRegistryContext connectContext) {
        if (connectContext != null && connectContext.isEdasCommunity()) {
            return COMMUNITY_ARMS_AGENT_DIR;
        } else if (connectContext != null && connectContext.isEdasPublic()) {
            return PUBLIC_ARMS_AGENT_DIR;
        } else {
            return ARMS_AGENT_DIR;
        }
    }

    /**
     * Callers must complete downloadAgent first; if the flavor's jar file is not on disk, this
     * throws a RuntimeException instead of returning a path.
     */
    public static String getAgentJarPath(EdasRegistryContext connectContext) {
        if (!isAgentDownloaded(connectContext)) {
            throw new RuntimeException("Agent is not downloaded");
        }

        if (connectContext != null && connectContext.isEdasCommunity()) {
            return COMMUNITY_ARMS_AGENT_JAR;
        } else if (connectContext != null && connectContext.isEdasPublic()) {
            return PUBLIC_ARMS_AGENT_JAR;
        } else {
            return ARMS_AGENT_JAR;
        }
    }

    /**
     * Treats the agent as installed when the bootstrap jar file exists; it does not check the
     * extraction marker or the rest of the directory.
     */
    public static boolean isAgentDownloaded(EdasRegistryContext connectContext) {
        if (connectContext != null && connectContext.isEdasCommunity()) {
            return new File(COMMUNITY_ARMS_AGENT_JAR).exists();
        } else if (connectContext != null && connectContext.isEdasPublic()) {
            return new File(PUBLIC_ARMS_AGENT_JAR).exists();
        } else {
            return new File(ARMS_AGENT_JAR).exists();
        }
    }

    /**
     * Blocking variant. The first check skips locking when the jar already exists, and the second
     * check under the lock stops a caller that waited on another caller's download from
     * downloading again. Failures are logged by message only and never thrown, so callers learn
     * the outcome only by checking isAgentDownloaded.
     */
    public static void downloadAgent(EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        if (isAgentDownloaded(connectContext)) {
            return;
        }

        synchronized (downloadLockObj) {
            if (isAgentDownloaded(connectContext)) {
                return;
            }

            try {
                downloadAndExtract(connectContext, logger);
            } catch (Exception e) {
                logger.info(e.getMessage());
            }
        }
    }

    /**
     * Variant for a progress task. The download runs on a new thread under the shared lock, while
     * this thread polls the local zip every 100 ms to set the indicator fraction. It returns when
     * the worker ends or the user cancels, and it can throw InterruptedException from the sleep.
     */
    public static void downloadAgent(EdasRegistryContext connectContext, EdasServiceConnectLogger logger, ProgressIndicator indicator) throws Exception {
        if (isAgentDownloaded(connectContext)) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (downloadLockObj) {
                        if (isAgentDownloaded(connectContext)) {
                            return;
                        }
                        // The recheck inside the lock means a download already finished by another
                        // caller makes this worker exit at once.
                        downloadAndExtract(connectContext, logger);
                    }
                } catch (Exception e) {
                    logger.info("Exception occurs in downloading arms agent:" + e.getMessage());
                    logger.info(ExceptionUtils.getExceptionStack(e));
                }
            }
        });
        t.start();

        // Expected zip sizes in bytes, used to report download progress
        long totalSize = 33623991;
        // Community uses the same expected size as default; only public uses the larger one.
        if (connectContext != null && connectContext.isEdasPublic()) {
            totalSize = 79399789;
        }

        while (!indicator.isCanceled()) {
            File file = null;
            if (connectContext != null && connectContext.isEdasCommunity()) {
                file = new File(COMMUNITY_ARMS_AGENT_LOCAL_ZIP);
            } else if (connectContext != null && connectContext.isEdasPublic()) {
                file = new File(PUBLIC_ARMS_AGENT_LOCAL_ZIP);
            } else {
                file = new File(ARMS_AGENT_LOCAL_ZIP);
            }

            if (file.exists()) {
                long length = file.length();
                // For example, 16811995 bytes on disk against the default total of 33623991 gives
                // a fraction of about 0.5.
                double fraction = (double) length / (double) totalSize;
                indicator.setFraction(fraction);
            }

            // The exit test comes after the size update, so the last reading before the worker
            // ends is still shown.
            if (!t.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }

        // Only reached after a cancel while the worker is still running; this sends the worker an
        // interrupt and returns without waiting for it to stop.
        if (t.isAlive()) {
            t.interrupt();
        }
    }

    /**
     * Picks the flavor's four locations, clears any old install directory and marker, downloads
     * the zip, then unpacks it into AGENT_DIR_3_0_0 with the marker present. Exceptions from
     * download or unzip reach the caller.
     */
    private static void downloadAndExtract(EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        File dir = null;
        File extractingAgent = null;
        String remoteZipUrl = null;
        String localZipPath = null;

        if (connectContext != null && connectContext.isEdasCommunity()) {
            dir = new File(COMMUNITY_ARMS_AGENT_DIR);
            extractingAgent = new File(COMMUNITY_ARMS_AGENT_EXTRACTING);
            remoteZipUrl = COMMUNITY_ARMS_AGENT_REMOTE_ZIP;
            localZipPath = COMMUNITY_ARMS_AGENT_LOCAL_ZIP;
        } else if (connectContext != null && connectContext.isEdasPublic()) {
            dir = new File(PUBLIC_ARMS_AGENT_DIR);
            extractingAgent = new File(PUBLIC_ARMS_AGENT_EXTRACTING);
            remoteZipUrl = PUBLIC_ARMS_AGENT_REMOTE_ZIP;
            localZipPath = PUBLIC_ARMS_AGENT_LOCAL_ZIP;
        } else {
            dir = new File(ARMS_AGENT_DIR);
            extractingAgent = new File(ARMS_AGENT_EXTRACTING);
            remoteZipUrl = ARMS_AGENT_REMOTE_ZIP;
            localZipPath = ARMS_AGENT_LOCAL_ZIP;
        }

        if (dir.exists()) {
            dir.delete();
        }

        if (extractingAgent.exists()) {
            extractingAgent.delete();
        }

        // The zip goes to the flavor's local zip path, the same file the progress loop measures.
        EdasServiceConnectUtils.download(remoteZipUrl, localZipPath, logger);

        // Marker file present while the zip is being extracted
        EdasServiceConnectUtils.touch(extractingAgent);

        // The unzip target is the shared parent directory, not the flavor's own directory, so the
        // archive's top-level folder decides where the jar lands.
        EdasServiceConnectUtils.unzip(localZipPath, AgentConstants.AGENT_DIR_3_0_0);

        // Deleted only after unzip returns normally, so a leftover marker shows that an extraction
        // did not complete.
        extractingAgent.delete();
    }
}
