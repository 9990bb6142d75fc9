/*
 * Wraps the cloud app OpenAPI for one account, using a client fixed to one region. Every request
 * goes through call, which turns name/value arguments into parameters and throws when the response
 * carries an error code. Reads map the JSON "Data" array or object into workspace, release pack
 * and CloudApp objects, while stop, restart and deploy report the response's Success flag.
 * uploadReleasePack chains three requests: get an upload URL, PUT the file there, then register
 * the pack with the returned file key.
 */
package com.tordenix.commons.cloudapp;

import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListReleasePacksResponse;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The cloud apps of an account (mini program cloud API 2019-06-15): workspaces, apps and their
 * environments, release packs, and the deploy, stop and restart of an environment.
 */
public class CloudAppService {
    private static final String DOMAIN = "mpca.aliyuncs.com";
    private static final String VERSION = "2019-06-15";
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes; the L suffix makes the product a long, matching
     * file.length().
     */
    private static final long MAX_PACK_SIZE = 500L * 1024 * 1024;
    private final OpenApiClient client;

    public CloudAppService(String ak, String sk) {
        this.client = new OpenApiClient("cn-hangzhou", ak, sk);
    }

    /**
     * kv must alternate a String name and its value: ("AppId", "a1", "EnvType", "TEST") gives
     * {AppId=a1, EnvType=TEST}. An odd count reads past the array end, a non-String name fails the
     * cast, and a repeated name keeps the later value.
     */
    private JsonObject call(String action, Object... kv) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        JsonObject body = client.call(DOMAIN, VERSION, action, params);
        String code = OpenApiClient.str(body, "Code");
        // A missing Code counts as success, as do "OK" in any case and "200"; any other code
        // becomes a ClientException carrying the response's Message.
        if (code != null && !"OK".equalsIgnoreCase(code) && !"200".equals(code)) {
            throw new ClientException(code, OpenApiClient.str(body, "Message"));
        }
        return body;
    }

    public List<ListWorkspacesResponse.Workspace> getListWorkSpace() throws ClientException {
        List<ListWorkspacesResponse.Workspace> workspaces = new ArrayList<>();
        // Each element of the "Data" array is bound to the SDK's Workspace type by field name
        // through the shared Gson.
        for (JsonElement e : OpenApiClient.array(call("ListWorkspaces"), "Data")) {
            workspaces.add(OpenApiClient.GSON.fromJson(e, ListWorkspacesResponse.Workspace.class));
        }
        return workspaces;
    }

    public List<CloudApp> getCloudAppList() throws ClientException, HttpResponseException {
        List<CloudApp> apps = new ArrayList<>();
        // Only one request is made, with PageSize 100; no further pages are asked for.
        for (JsonElement e : OpenApiClient.array(call("ListApps", "PageSize", 100), "Data")) {
            apps.add(toApp(e.getAsJsonObject()));
        }
        return apps;
    }

    /** The apps whose name or id holds the keyword. */
    public List<CloudApp> getCloudAppList(List<CloudApp> apps, String keyword) {
        // The keyword is trimmed and lower-cased once. String.valueOf keeps a null name or id from
        // throwing. An empty keyword matches every app, and a null keyword throws.
        String k = keyword.trim().toLowerCase();
        return apps.stream().filter(a -> String.valueOf(a.getName()).toLowerCase().contains(k)
                || String.valueOf(a.getAppId()).toLowerCase().contains(k)).collect(Collectors.toList());
    }

    public CloudApp getCloudAppDetail(String appId) throws ClientException, HttpResponseException {
        // toApp returns an empty CloudApp when the response has no "Data" member.
        return toApp(call("DescribeApp", "AppId", appId).getAsJsonObject("Data"));
    }

    public String getCloudAppStatus(String appId, String envType) throws ClientException {
        return OpenApiClient.str(call("DescribeAppEnv", "AppId", appId, "EnvType", envType).getAsJsonObject("Data"),
                "Status");
    }

    public boolean stopCloudApp(String appId, String envType) throws ClientException {
        // An error Code has already thrown inside call, so the result here reflects only the
        // Success field.
        return succeeded(call("StopAppEnv", "AppId", appId, "EnvType", envType));
    }

    public boolean restartCloudApp(String appId, String envType) throws ClientException {
        return succeeded(call("RestartAppEnv", "AppId", appId, "EnvType", envType));
    }

    public boolean deployCloudApp(String appId, String envType, String version) throws ClientException {
        return succeeded(call("DeployAppEnv", "AppId", appId, "EnvType", envType, "VersionNo", version));
    }

    public List<ListReleasePacksResponse.ReleasePack> getAllListReleasePacks(String appId, String envType) throws ClientException {
        List<ListReleasePacksResponse.ReleasePack> packs = new ArrayList<>();
        for (JsonElement e : OpenApiClient.array(call("ListReleasePacks", "AppId", appId, "EnvType", envType,
                "PageSize", 100), "Data")) {
            // As with the app list, one request with PageSize 100 is made, and each pack is bound
            // by field name through Gson.
            packs.add(OpenApiClient.GSON.fromJson(e, ListReleasePacksResponse.ReleasePack.class));
        }
        return packs;
    }

    /**
     * Uploads the package at path as a release pack of the version: the cloud gives a signed URL,
     * the file is put there, and the pack is registered. logger tells the progress; the last
     * argument is not used.
     */
    public void uploadReleasePack(String appId, EnvType envType, String path, String version, String description,
                                  ILog logger, Object unused) throws ClientException, IOException {
        File file = new File(path);
        if (!file.isFile()) {
            // These checks run before any remote call: a path that is not a regular file, an empty
            // file or one over MAX_PACK_SIZE ends the upload with DeployException.
            throw new DeployException(path + " is not a file");
        }
        if (file.length() == 0) {
            throw new DeployException("file is not allowed to be empty");
        }
        if (file.length() > MAX_PACK_SIZE) {
            throw new DeployException("exceed max length of 500MB");
        }
        // Step one: the returned Data holds the signed UploadUrl and a FileKey, and it is kept so
        // that step three can send the FileKey.
        JsonObject data = call("GetReleasePackUploadUrl", "AppId", appId, "EnvType", envType.name(),
                "FileName", file.getName()).getAsJsonObject("Data");
        String url = OpenApiClient.str(data, "UploadUrl");
        if (url == null) {
            throw new DeployException("no upload address was given for " + file.getName());
        }
        logger.info("uploading " + file.getName());
        // Step two sends the file's raw bytes to the signed URL with an octet-stream body.
        Request.Put(url).bodyFile(file, ContentType.APPLICATION_OCTET_STREAM).execute().returnResponse();
        // Step three registers the pack under the given version, linking it to the uploaded file
        // through FileKey; call throws if the cloud rejects it.
        call("CreateReleasePack", "AppId", appId, "EnvType", envType.name(), "VersionNo", version,
                "Description", description, "FileKey", OpenApiClient.str(data, "FileKey"));
        logger.info("release pack " + version + " created");
    }

    private static boolean succeeded(JsonObject body) {
        String success = OpenApiClient.str(body, "Success");
        // A response without Success counts as success; otherwise only "true" in any case does, so
        // "yes" or "1" mean failure.
        return success == null || Boolean.parseBoolean(success);
    }

    private static CloudApp toApp(JsonObject o) {
        CloudApp app = new CloudApp();
        // A null object, such as an absent Data member, gives an app whose fields all stay null
        // instead of failing.
        if (o == null) {
            return app;
        }
        app.setAppId(OpenApiClient.str(o, "AppId"));
        app.setName(OpenApiClient.str(o, "AppName"));
        for (JsonElement e : OpenApiClient.array(o, "Envs")) {
            JsonObject env = e.getAsJsonObject();
            Environment environment = new Environment();
            // Only "PROD" in any case maps to PROD; every other value, including a missing one,
            // becomes TEST.
            environment.setType(EnvType.PROD.name().equalsIgnoreCase(OpenApiClient.str(env, "EnvType")) ? EnvType.PROD : EnvType.TEST);
            environment.setStatus(OpenApiClient.str(env, "Status"));
            environment.setDomainName(OpenApiClient.str(env, "DomainName"));
            environment.setDeployVersion(OpenApiClient.str(env, "DeployVersion"));
            // Each environment fills the slot of its type, so a later entry of the same type
            // replaces an earlier one.
            if (environment.getType() == EnvType.PROD) {
                app.setProdEnv(environment);
            } else {
                app.setTestEnv(environment);
            }
        }
        return app;
    }
}
