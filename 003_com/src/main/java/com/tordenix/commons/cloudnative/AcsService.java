/*
 * Lists the container service's Kubernetes clusters and fetches their kube configs through ROA GET
 * calls on one endpoint and API version. The cluster list is parsed with a Gson that maps
 * snake_case keys onto camelCase fields. It is then narrowed to running clusters of the supported
 * types in the requested region. getK8sConfigFile pulls one cluster's config text and writes it to
 * a temporary YAML file, so it can be used as a path.
 */
package com.tordenix.commons.cloudnative;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.tordenix.commons.cloudnative.model.Cluster;
import com.tordenix.commons.util.OpenApiClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The container service's Kubernetes clusters of an account, and the kube config of each. */
public class AcsService {
    private static final String DOMAIN = "cs.aliyuncs.com";
    private static final String VERSION = "2015-12-15";
    private static final List<String> SUPPORTED_CLUSTER_TYPES = Arrays.asList("Kubernetes", "Ask", "ManagedKubernetes");
    /**
     * LOWER_CASE_WITH_UNDERSCORES lets a JSON key such as cluster_type fill the field clusterType.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final String ak;
    private final String sk;

    public AcsService(String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
    }

    /** The running Kubernetes clusters of the region. */
    public List<Cluster> getRunningK8sClusters(String regionId) throws ClientException {
        String json = new OpenApiClient(regionId, ak, sk).roa(DOMAIN, VERSION, MethodType.GET, "/clusters", null);
        // An empty body means no clusters rather than an error.
        if (json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        List<Cluster> clusters = GSON.fromJson(json, new TypeToken<List<Cluster>>() {
        }.getType());
        // A cluster with state "running", type "ManagedKubernetes" and no region id passes for any
        // region, while one in state "failed" or of another type is dropped. State and type
        // comparisons are case-sensitive, and a region id, when present, must equal regionId
        // exactly.
        return clusters.stream()
                .filter(c -> "running".equals(c.getState()) && SUPPORTED_CLUSTER_TYPES.contains(c.getClusterType())
                        && (c.getRegionId() == null || c.getRegionId().equals(regionId)))
                .collect(Collectors.toList());
    }

    /** The cluster's kube config, written to a temporary file. */
    public File getK8sConfigFile(String clusterId) throws ClientException, IOException {
        // This request always uses a cn-hangzhou client, whatever region the cluster is in,
        // against the regionless DOMAIN.
        String json = new OpenApiClient("cn-hangzhou", ak, sk).roa(DOMAIN, VERSION, MethodType.GET, "/k8s/" + clusterId + "/user_config", null);
        JsonElement element = json.trim().isEmpty() ? null : JsonParser.parseString(json);
        // A blank body or a non-object reply is reduced to a null object before config is read,
        // and a missing config ends in ClientException.
        JsonObject object = element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        String config = OpenApiClient.str(object, "config");
        if (config == null) {
            throw new ClientException("failed to acquire the kube config of cluster " + clusterId);
        }
        File file = File.createTempFile("kubeconfig", ".yaml");
        // The file stays until the JVM exits and is removed only on a normal exit.
        file.deleteOnExit();
        // The config is written as UTF-8, replacing the empty content of the new temporary file.
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
