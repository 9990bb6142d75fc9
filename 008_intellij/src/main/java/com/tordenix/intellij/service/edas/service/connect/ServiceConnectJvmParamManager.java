/*
 * Builds the JVM system properties and environment variables that let a locally launched run reach
 * remote services through a SOCKS proxy on the loopback address. setupJVMParams reads values
 * already placed in the ServiceConnectContext (gateway address, local and remote ports, tenant,
 * address server host), the server port from the preference model and the endpoint from the
 * application-level EndpointStore. It appends the properties to the run's VM parameters and sets
 * the environment variables. Nothing is validated: a getter that returns null becomes the text
 * "null" inside its property or value.
 */
package com.tordenix.intellij.service.edas.service.connect;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.service.connect.ServiceConnectContext;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServiceConnectJvmParamManager {
    /**
     * Changes params in place; the returned string joins only the VM properties with spaces and
     * leaves out the environment variables set further down.
     */
    public static String setupJVMParams(final RunConfiguration configuration,
        final JavaParameters params, final
                                        EdasPreferenceModel.EdasServiceConnectModel model,
                                        final ServiceConnectContext connectContext) throws Exception {


        List<String> appendParams = new ArrayList<String>();
        appendParams.add("-DsocksProxyHost=127.0.0.1");
        appendParams.add("-Dpandora.location=" + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR);
        appendParams.add("-Daddress.server.domain=" + connectContext.getAddressServerHost());
        appendParams.add("-Daddress.server.port=8080");
        appendParams.add("-DHSF_SERVER_PUB_HOST=" + connectContext.getRemoteGatewayIp());
        appendParams.add("-DHSF_SERVER_PUB_PORT=" + connectContext.getRemoteHsfPort());
        appendParams.add("-Dhsf.server.ip=" + "127.0.0.1");
        appendParams.add("-Dhsf.server.port=" + connectContext.getHsfPort());
        appendParams.add("-Dalicloud.deployment.mode=EDAS_MANAGED");
        // A fresh random name on every call, so two launches never share a project name.
        appendParams.add("-Dproject.name=" + UUID.randomUUID().toString());
        // The HTTP-side discovery properties and server.port are added only when the model's
        // server port is not blank.
        if (!StringUtils.isBlank(model.getServerPort())) {
            appendParams.add("-Dspring.cloud.nacos.discovery.ip=" + connectContext.getRemoteGatewayIp());
            appendParams.add("-Dspring.cloud.nacos.discovery.port=" + connectContext.getRemoteHttpPort());
            appendParams.add("-Dspring.cloud.alicloud.ans.client-ip=" + connectContext.getRemoteGatewayIp());
            appendParams.add("-Dspring.cloud.alicloud.ans.client-port=" + connectContext.getRemoteHttpPort());

            // Trimmed so that a stored value of " 8080 " becomes "-Dserver.port=8080".
            appendParams.add("-Dserver.port=" + model.getServerPort().trim());
        }

        appendParams.add("-Dspas.identity=" + SpasKeyManager.EDAS_SPAS_KEY);
        appendParams.add("-Dtenant.id=" + connectContext.getTenantId());
        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        String endpoint = endpointStore.getModel().getEdasEndpoint();
        // Custom (non-public-cloud) endpoints use a different config server port
        if (!StringUtils.isBlank(endpoint) && !endpoint.endsWith(".aliyuncs.com")) {
            appendParams.add("-Dconfigserver.client.port=9600");
        } else {
            // Reached both for a blank endpoint and for one ending in the public suffix, so an
            // empty endpoint also gives port 8000.
            appendParams.add("-Dconfigserver.client.port=8000");
        }


        // Pairs with the loopback proxy host added first, so the launched JVM sends socket traffic
        // through the local SOCKS port held in the context.
        appendParams.add("-DsocksProxyPort=" + connectContext.getLocalSocksPort());

        params.getVMParametersList().addAll(appendParams);

        // _JAVA_OPTIONS is read by a HotSpot JVM at startup from its environment, so for Tomcat
        // runs the archive location and key file also reach a JVM that does not receive the VM
        // parameter list.
        if (EdasServiceConnectUtils.isTomcatRunConfiguration(configuration)) {
            params.getEnv().put("_JAVA_OPTIONS", "-Dpandora.location=" + SocksPandoraManager.EDAS_SOCKS_PANDORA_SAR
                + " -Dspas.identity=" + SpasKeyManager.EDAS_SPAS_KEY);
        }

        // These repeat the address server, its fixed port 8080 and the registry ports as
        // environment variables, with the tenant id used as the namespace.
        params.getEnv().put("ALIBABA_ALIWARE_ENDPOINT_URL", connectContext.getAddressServerHost());
        params.getEnv().put("ALIBABA_ALIWARE_ENDPOINT_PORT", "8080");
        params.getEnv().put("ALIBABA_ALIWARE_NAMESPACE", connectContext.getTenantId());
        params.getEnv().put("DUBBO_IP_TO_REGISTRY", connectContext.getRemoteGatewayIp());
        params.getEnv().put("DUBBO_PORT_TO_REGISTRY", connectContext.getRemoteHsfPort());
        params.getEnv().put("DUBBO_PORT_TO_BIND", connectContext.getHsfPort());
        return EdasServiceConnectUtils.concat(appendParams, " ");
    }
}
