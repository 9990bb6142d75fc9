/*
 * Builds the JVM options and environment variables that let a locally launched application join a
 * remote registry through a local SOCKS proxy and a remote gateway. setupJVMParams first calls
 * appendJvmParams, which collects options into its own list, copies them into the caller's
 * vmParams and returns them space-joined. It then calls putEnv, which writes matching variables
 * into the caller's environments map. Which options appear depends on the connect model's product
 * flags (isEdasOrSaeProduct, isMseProduct, isSeataProduct) and its optional advance model, while
 * addresses and ports come from the EdasRegistryContext. Both the list and the map are changed in
 * place, so callers see the additions even though only the joined string is returned.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasFlowControlType;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.service.edas.TestEnvService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * Static helpers only, with no fields, so every call rebuilds its output from the model and
 * context it is given.
 */
public class EdasRegistryJvmParamManager {

    /**
     * The returned string holds only the options added by this call, not entries already in
     * vmParams. getMseRegistryAddressWithProtocol can throw a RuntimeException when the cluster
     * type is null or unknown, and in that case putEnv never runs.
     */
    public static String setupJVMParams(List<String> vmParams, Map<String, String> environments,
                                         boolean isRunTomcatProfile,
                                         EdasPreferenceModel.EdasServiceConnectModel model,
                                         EdasRegistryContext connectContext) throws Exception {
        String appendedJvmParams = appendJvmParams(vmParams,model,connectContext);
        putEnv(environments, isRunTomcatProfile, model, connectContext);
        return appendedJvmParams;
    }

    /**
     * Map.put replaces values, so any same-named keys the caller already set are overwritten.
     */
    private static void putEnv(Map<String, String> environments, boolean isRunTomcatProfile,
                               EdasPreferenceModel.EdasServiceConnectModel model,
                               EdasRegistryContext connectContext) {
        if(isRunTomcatProfile){
            // _JAVA_OPTIONS is read by HotSpot JVMs at startup, so the Tomcat process picks up the
            // pandora location and identity from its environment.
            environments.put("_JAVA_OPTIONS", "-Dpandora.location=" + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR + " -Dspas.identity=" + SpasKeyManager.EDAS_SPAS_KEY);
        }
        if (model.isEdasOrSaeProduct()) {
            environments.put("ALIBABA_ALIWARE_ENDPOINT_URL", connectContext.getAddressServerHost());
            // Fixed at 8080, the same port appendJvmParams passes as -Daddress.server.port.
            environments.put("ALIBABA_ALIWARE_ENDPOINT_PORT", "8080");
            environments.put("ALIBABA_ALIWARE_NAMESPACE", connectContext.getTenantId());
        } else if (model.isMseProduct()) {
            // no special env
        }

        // Each protocol gets an IP and port to advertise (the remote gateway IP and the remote
        // port) plus a local port to bind. The DUBBO and HSF triples are always written; the TRI
        // triple is written only when the tri protocol is enabled.
        environments.put("DUBBO_DUBBO_IP_TO_REGISTRY", connectContext.getRemoteGatewayIp());
        environments.put("DUBBO_DUBBO_PORT_TO_REGISTRY", connectContext.getRemoteDubboPort());
        environments.put("DUBBO_DUBBO_PORT_TO_BIND", connectContext.getDubboPort());

        environments.put("HSF_DUBBO_IP_TO_REGISTRY", connectContext.getRemoteGatewayIp());
        environments.put("HSF_DUBBO_PORT_TO_REGISTRY", connectContext.getRemoteHsfPort());
        environments.put("HSF_DUBBO_PORT_TO_BIND", connectContext.getHsfPort());

        if (model.getAdvanceModel() != null
                && model.getAdvanceModel().isEnableDubboTriProtocol()) {
            environments.put("TRI_DUBBO_IP_TO_REGISTRY", connectContext.getRemoteGatewayIp());
            environments.put("TRI_DUBBO_PORT_TO_REGISTRY", connectContext.getRemoteDubboTriPort());
            environments.put("TRI_DUBBO_PORT_TO_BIND", connectContext.getDubboTriPort());
        }
    }

    /**
     * Options are collected in a fresh list and copied into vmParams only at the end, so an
     * exception thrown part-way leaves vmParams unchanged. --patch-module and its value must stay
     * next to each other because the JVM reads them as one option pair.
     */
    private static String appendJvmParams(List<String> vmParams,
                                          EdasPreferenceModel.EdasServiceConnectModel model,
                                          EdasRegistryContext connectContext) {
        // Taken from the project's JDK. It gates the module-system flags below, which a JDK 8
        // launcher does not recognise.
        boolean greaterThanJdk8 = EdasComponentUtils.isGreaterThanJdk8(connectContext.getProject());

        ArrayList<String> appendParams = new ArrayList<>();
        // Outgoing sockets go through a SOCKS proxy on loopback. Its port is added last as
        // -DsocksProxyPort, and addIpBlackList may exempt hosts through -DsocksNonProxyHosts.
        appendParams.add("-DsocksProxyHost=127.0.0.1");
        // The connect agent is always attached, with its properties path passed as the agent
        // argument after '='.
        appendParams.add("-javaagent:" + ConnectAgentManager.getAgentPath() + "=" + ConnectAgentManager.getAgentPropertiesPath());
        if(ArmsAgentManager.useArmsAgent(model, connectContext, connectContext.getProject())){
            appendParams.add("-javaagent:" + ArmsAgentManager.getAgentJarPath(connectContext));
        }
        appendParams.add("-DEAGLEEYE.LOCAL.IP=" + connectContext.getRemoteGatewayIp());
        appendParams.add("-Dprofiler.micro.service.metadata.report.enable=true");
        // The NIO socks jar is appended to the boot class path. On newer JDKs it is also patched
        // into java.base, and its packages are exported to unnamed modules so application code can
        // reach them.
        appendParams.add("-Xbootclasspath/a:" + EdasNioSocksJarManager.getPath());
        if (greaterThanJdk8) {
            appendParams.add("--patch-module");
            appendParams.add("java.base=" + EdasNioSocksJarManager.getPath());
            appendParams.add("--add-exports=java.base/sun.nio.ch=ALL-UNNAMED");
            // 导出补丁包中的代理类
            appendParams.add("--add-exports=java.base/com.alibaba.edas.nio.proxy=ALL-UNNAMED");
            appendParams.add("--add-exports=java.base/com.alibaba.edas.nio.proxy.properties=ALL-UNNAMED");
        }
        // Subscribe-only mode turns off self-registration for Spring Cloud, Dubbo and HSF, so the
        // local instance consumes services without being advertised.
        if (model.isSubscribeOnly()) {
            appendParams.add("-Dspring.cloud.service-registry.auto-registration.enabled=false");
            appendParams.add("-Ddubbo.registry.register=false");
            appendParams.add("-Ddubbo.service.registry=false");
            appendParams.add("-Dhsf.publish.delayed=true");
        }

        if (model.isEdasOrSaeProduct()) {
            appendParams.add("-Dpandora.location=" + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
            appendParams.add("-Daddress.server.domain=" + connectContext.getAddressServerHost());
            appendParams.add("-Daddress.server.port=8080");
            appendParams.add("-Dspas.identity=" + SpasKeyManager.EDAS_SPAS_KEY);
            appendParams.add("-Dtenant.id=" + connectContext.getTenantId());
            EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
            String endpoint = endpointStore.getModel().getEdasEndpoint();
            // A blank endpoint is not private. An endpoint with the public suffix tested here is
            // not private either. Any other non-blank endpoint counts as private, and private and
            // test environments both get client port 9600 instead of 8000.
            boolean isPrivateEnv = StringUtils.isNotBlank(endpoint) && !endpoint.endsWith(".aliyuncs.com");
            boolean isTestEnv = TestEnvService.isTestEnv();
            if (isPrivateEnv || isTestEnv) {
                appendParams.add("-Dconfigserver.client.port=9600");
            } else {
                appendParams.add("-Dconfigserver.client.port=8000");
            }

            // Left out when empty, and trimmed before use.
            if (StringUtils.isNotEmpty(connectContext.getMseIntranetAddress())) {
                appendParams.add("-Dmse.nacos.intranet.domain=" + connectContext.getMseIntranetAddress().trim());
            }
            if (model.getApp() != null && StringUtils.isNotEmpty(model.getApp().getAppId())) {
                appendParams.add("-Darms.appId=" + model.getApp().getAppId());
            }

            if (model.getAdvanceModel() != null
                    && model.getAdvanceModel().isEnableCustomRegistry()) {
                // 自定义nacos，禁用nacos的额外域名解析
                appendParams.add("-Dnacos.use.endpoint.parsing.rule=false -Dnacos.use.cloud.namespace.parsing=false");
            }
        } else if (model.isMseProduct()) {
            // Registry addresses are set only when no custom registry is enabled and the address
            // server host is non-empty. Otherwise the application's own registry settings are left
            // alone.
            if (model.getAdvanceModel() == null
                    || !model.getAdvanceModel().isEnableCustomRegistry()) {
                if (!StringUtils.isEmpty(connectContext.getAddressServerHost())) {
                    appendParams.add("-Dspring.cloud.nacos.discovery.server-addr=" + connectContext.getAddressServerHost());
                    appendParams.add("-Dspring.cloud.nacos.config.server-addr=" + connectContext.getAddressServerHost());
                    // The "public" namespace id is treated as the default and is not passed.
                    // getMseRegistryAddressWithProtocol follows the same rule for its query
                    // string.
                    if (model.getNamespace() != null
                            && StringUtils.isNotBlank(model.getNamespace().getNamespaceId()) && !"public".equals(
                            model.getNamespace().getNamespaceId())) {
                        appendParams.add("-Dspring.cloud.nacos.discovery.namespace=" + model.getNamespace().getNamespaceId());
                        appendParams.add("-Dspring.cloud.nacos.config.namespace=" + model.getNamespace().getNamespaceId());
                    }
                    appendParams.add("-Ddubbo.registry.address=" + getMseRegistryAddressWithProtocol(model, connectContext));
                    appendParams.add("-Ddubbo.config-center.address=" + getMseRegistryAddressWithProtocol(model, connectContext));
                }
            }
            // The executor advertises the remote gateway IP and the remote xxl-job port. All three
            // options are skipped when no admin address is known.
            String xxlJobAdminAddress = connectContext.getXxlJobAdminAddress();
            if (StringUtils.isNotEmpty(xxlJobAdminAddress)) {
                String remoteXxlJobPort = connectContext.getRemoteXxlJobPort();
                String remoteXxlJobIp = connectContext.getRemoteGatewayIp();
                appendParams.add("-Dxxl.job.executor.ip=" + remoteXxlJobIp);
                appendParams.add("-Dxxl.job.executor.port=" + remoteXxlJobPort);
                appendParams.add("-Dxxl.job.admin.addresses=" + xxlJobAdminAddress);
            }
        } else if (model.isSeataProduct()) {
            String vmOption = model.getVmOption();
            if (org.apache.commons.lang3.StringUtils.isNotBlank(vmOption)) {
                // Splitting on runs of whitespace leaves an empty first element when the text
                // starts with whitespace, and the isEmpty check drops it. For example, " -Da=1
                // -Db=2" yields -Da=1 and -Db=2.
                String[] options = vmOption.split("\\s+");
                for (String option : options) {
                    if (!option.isEmpty()) {
                        appendParams.add(option);
                    }
                }
            }
        }

        // HSF publishes the gateway IP and remote port to the registry, while the server itself
        // binds to loopback on the local HSF port.
        appendParams.add("-DHSF_SERVER_PUB_HOST=" + connectContext.getRemoteGatewayIp());
        appendParams.add("-DHSF_SERVER_PUB_PORT=" + connectContext.getRemoteHsfPort());
        appendParams.add("-Dhsf.server.ip=127.0.0.1");
        appendParams.add("-Dhsf.server.port=" + connectContext.getHsfPort());
        appendParams.add("-Dhsf.publish.default.tid=false");
        appendParams.add("-Dhsf.subscribe.default.tid=false");

        if (model.isEdasOrSaeProduct()) {
            appendParams.add("-Dalicloud.deployment.mode=EDAS_MANAGED");
            //EDAS_MANAGED模式下需要appName
            if (model.getApp() != null && StringUtils.isNotBlank(model.getApp().getAppId())
                    && !EdasAppModel.SELECT_TIPS.getAppId().equals(model.getApp().getAppId())) {
                appendParams.add("-Dproject.name=" +model.getApp().getAppId());
            }
            if(model.isEnableFlowControl()){
                //按流控类型选择DPATH参数或全链路灰度标签
                if(EdasFlowControlType.DPATH.equals(connectContext.getFlowControlType())){
                    appendParams.add("-Ddpath.id.group=default" );
                    // In DPATH mode the instance is identified by the context's ECC id and the
                    // gateway IP under the default group. Any other flow control type uses canary
                    // tagging with the swim lane tag instead.
                    appendParams.add("-Ddpath.id=" + connectContext.getEccId() );
                    appendParams.add("-Ddpath.ip=" + connectContext.getRemoteGatewayIp() );
                }else{
                    appendParams.add("-Dprofiler.micro.service.canary.enable=true" );
                    appendParams.add("-Dalicloud.service.tag=" + model.getSwimLane().getTag());
                }
            }
        } else if (model.isMseProduct()
                || model.isSeataProduct()) {
            // do nothing
        }

        // A non-blank server port turns on HTTP endpoint registration. The advertised discovery IP
        // and port are the gateway IP and the remote HTTP port, while the app still listens on the
        // trimmed local server.port.
        if (!StringUtils.isBlank(model.getServerPort())) {
            appendParams.add("-Dspring.cloud.nacos.discovery.ip=" + connectContext.getRemoteGatewayIp());
            appendParams.add("-Dspring.cloud.nacos.discovery.port=" + connectContext.getRemoteHttpPort());
            appendParams.add("-Dspring.cloud.alicloud.ans.client-ip=" + connectContext.getRemoteGatewayIp());
            appendParams.add("-Dspring.cloud.alicloud.ans.client-port=" + connectContext.getRemoteHttpPort());
            appendParams.add("-Dserver.port=" + model.getServerPort().trim());
        }

        // Checked for every product. The executor IP and port are set even without an admin
        // address; the admin address is added only when it is non-empty.
        if (model.getAdvanceModel() != null
                && model.getAdvanceModel().isEnableXxlJob()) {
            String remoteXxlJobPort = connectContext.getRemoteXxlJobPort();
            String remoteXxlJobIp = connectContext.getRemoteGatewayIp();
            appendParams.add("-Dxxl.job.executor.ip=" + remoteXxlJobIp);
            appendParams.add("-Dxxl.job.executor.port=" + remoteXxlJobPort);
            String xxlJobAdminAddress = connectContext.getXxlJobAdminAddress();
            if (StringUtils.isNotEmpty(xxlJobAdminAddress)) {
                appendParams.add("-Dxxl.job.admin.addresses=" + xxlJobAdminAddress);
            }
        }
        if (model.getAdvanceModel() != null
                && model.getAdvanceModel().isEnableFollowSwim()
                && model.getSwimLane() != null
                && StringUtils.isNotEmpty(model.getSwimLane().getTag())) {
            appendParams.add("-Dprofiler.micro.service.x.mse.tag=" + model.getSwimLane().getTag());
        }
        // Either helper may add nothing. The proxy port always goes last.
        addIannotations(appendParams, model);
        addIpBlackList(appendParams, model);
        appendParams.add("-DsocksProxyPort=" + connectContext.getLocalSocksPort());
        vmParams.addAll(appendParams);
        // For example, options -Da=1 and -Db=2 give "-Da=1 -Db=2".
        return String.join(" ", appendParams);
    }

    private static void addIpBlackList(List<String> appendParams, EdasPreferenceModel.EdasServiceConnectModel model) {
        String localIp = "127.0.0.1";
        try {
            localIp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ignored) {}
        boolean isIpBlackListDisable = (model.getAdvanceModel() ==null ||
                !model.getAdvanceModel().isIpBlackListEnable() ||
                StringUtils.isEmpty(model.getAdvanceModel().getIpBlackList()));
        boolean isLocalIpLoopBack = "127.0.0.1".equals(localIp);
        if (isIpBlackListDisable && isLocalIpLoopBack) {
            return;
        }

        String socksNonProxyHosts = "";
        if(!isIpBlackListDisable){
            String ipBlackList = model.getAdvanceModel().getIpBlackList().trim();
            // All whitespace is removed, so "a | b" becomes "a|b", matching the "|" separator used
            // to append the local IP below.
            socksNonProxyHosts = ipBlackList.replaceAll("\\s+","");
        }

        if(!isLocalIpLoopBack) {
            if (StringUtils.isEmpty(socksNonProxyHosts)) {
                socksNonProxyHosts = localIp;
            } else {
                socksNonProxyHosts = socksNonProxyHosts + "|" + localIp;
            }
        }
        if (StringUtils.isNotEmpty(socksNonProxyHosts)) {
            appendParams.add("-DsocksNonProxyHosts=" + socksNonProxyHosts);
        }
    }

    /**
     * Tags the instance with the local user and host names, hex-encoded, as metadata for both
     * Spring Cloud discovery and Dubbo. It does nothing when the advance model asks to hide local
     * user info. Commas inside each name become underscores because a comma joins user and host.
     */
    private static void addIannotations(List<String> appendParams, EdasPreferenceModel.EdasServiceConnectModel model) {
        if(model.getAdvanceModel() != null && model.getAdvanceModel().isHideLocalUserInfo()){
            return;
        }
        String iannotations = "";
        // Each lookup is guarded on its own, so if the user name fails the host name can still be
        // used, and the reverse.
        try {
            String username = System.getProperty("user.name");
            if (username != null) {
                iannotations = username.replace(",", "_");
            }
        } catch (Throwable ignored) {
        }
        try {
            String hostname = InetAddress.getLocalHost().getHostName();
            if (hostname != null) {
                hostname = hostname.replace(",", "_");
                if (StringUtils.isEmpty(iannotations)) {
                    iannotations = hostname;
                } else {
                    iannotations = iannotations + "," + hostname;
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            if (StringUtils.isNotEmpty(iannotations)) {
                // The UTF-8 bytes become lowercase hex, so "ab,pc" turns into 61622c7063 and the
                // value carries no spaces or commas on the command line.
                String hexCode = Hex.encodeHexString(iannotations.getBytes(StandardCharsets.UTF_8));
                appendParams.add("-Dspring.cloud.nacos.discovery.metadata.iannotations=" + hexCode);
                appendParams.add("-Ddubbo.application.parameters.iannotations=" + hexCode);
            }
        } catch (Throwable ignored) {
        }
    }

    private static String getMseRegistryAddressWithProtocol(EdasPreferenceModel.EdasServiceConnectModel model,
                                                            EdasRegistryContext connectContext) {
        MseClusterTypeModel type = model.getMseClusterType();
        if(type == null){
            throw new RuntimeException("MSE cluster type is empty");
        }
        if("Nacos-Ans".equals(type.getId())){
            String address = "nacos://" + connectContext.getAddressServerHost();
            EdasNamespaceModel namespaceModel = model.getNamespace();
            if(namespaceModel != null && !StringUtils.isBlank(namespaceModel.getNamespaceId())
                    && !"public".equals(namespaceModel.getNamespaceId())) {
                address += "?namespace=" + namespaceModel.getNamespaceId();
            }
            return address;
        }else if("Eureka".equals(type.getId())){
            String address = "eureka://" + connectContext.getAddressServerHost();
            return address;
        } else if ("ZooKeeper".equals(type.getId())) {
            String address = "zookeeper://" + connectContext.getAddressServerHost();
            return address;
        } else {
            throw new RuntimeException("Unknown cluster type: " + type.getId());
        }
    }
}
