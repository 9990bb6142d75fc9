/*
 * Reads namespaces, repositories and tags from the container registry API and gets temporary
 * registry login tokens, with one SDK client cached per region. Each query sends a request through
 * getClient, parses a JSON body on success, and on failure reads the error text from an XML body.
 * The Message element of that XML becomes an AcsDockerException. Credentials come from the current
 * account in AccountStore when a region's client is first built, so resetClients must run after
 * the account changes. The last fetched token is stored in StorageUtils under one fixed key, so it
 * is shared across instances.
 */
package com.tordenix.intellij.service.acs;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AcrNamespace;
import com.tordenix.commons.cloudnative.model.AcrRepository;
import com.tordenix.commons.cloudnative.model.AcrRepositoryTag;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.runner.acs.AcrTab;
import com.tordenix.intellij.util.StorageUtils;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.cr.model.v20160607.GetAuthorizationTokenRequest;
import com.aliyuncs.cr.model.v20160607.GetNamespaceListRequest;
import com.aliyuncs.cr.model.v20160607.GetRepoListByNamespaceRequest;
import com.aliyuncs.cr.model.v20160607.GetRepoListRequest;
import com.aliyuncs.cr.model.v20160607.GetRepoTagsRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intellij.openapi.components.ServiceManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class AcrService extends AbstractAcsService{

    private static Logger logger = LogManager.getLogger(AcrService.class);

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Shared by every failure branch below to parse XML error bodies; the static block configures
     * it once, before any request can run.
     */
    private static final SAXBuilder SAX_BUILDER = new SAXBuilder();

    static {
        // error responses never need external entities or DTDs
        SAX_BUILDER.setFeature("http://xml.org/sax/features/external-general-entities", false);
        SAX_BUILDER.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAX_BUILDER.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Keyed by region id and filled lazily by getClient, so each region gets one client until
     * resetClients shuts them all down and empties the map.
     */
    private Map<String, DefaultAcsClient> clientMap = new HashMap<>();

    @Override
    public void resetClients() {
        clientMap.values().forEach(DefaultAcsClient::shutdown);
        clientMap.clear();
    }

    /**
     * Builds a region's client on first use and then returns the cached one. A failure while
     * building caches nothing, so the next call tries again.
     */
    private DefaultAcsClient getClient(String regionId) throws ClientException, AcsDockerException {
        DefaultAcsClient client = clientMap.get(regionId);
        if (client == null) {
            client = createClientFromRegionId(regionId);
            clientMap.put(regionId, client);
        }
        return client;
    }

    private DefaultAcsClient createClientFromRegionId(String regionId) throws AcsDockerException, ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        AccountModel model = wrapper.getCurrentAccount();
        // Without a current account no client can be signed, so the call fails before anything is
        // cached or sent.
        if (model == null) {
            throw new AcsDockerException("Access Key or Access Secret is not configured");
        }
        String ak =  model.getAk();
        String sk = model.getSecret();

        // Registers the registry endpoint for this region under product code "cr"; for region
        // "cn-hangzhou" the host becomes "cr.cn-hangzhou.aliyuncs.com".
        DefaultProfile.addEndpoint(regionId, regionId, "cr",   "cr."   + regionId + ".aliyuncs.com");

        DefaultProfile profile  = DefaultProfile.getProfile(regionId, ak, sk);

        return new DefaultAcsClient(profile);
    }

    /**
     * Lists the account's namespaces in a region. It returns an empty list when the array is empty
     * and throws AcsDockerException on an error response or a body that does not parse.
     */
    public List<AcrNamespace> getNamespaceList(String regionId)  throws AcsDockerException, ClientException, JDOMException, IOException {

        GetNamespaceListRequest namespaceListRequest = new GetNamespaceListRequest();
        HttpResponse response = getClient(regionId).doAction(namespaceListRequest);
        String httpContentString = response.getHttpContentString();
        if (response.isSuccess()) {
            try {
                // Expects the shape {"data":{"namespaces":[...]}}; a missing key makes get return
                // null, so the next call throws and the catch block reports it.
                JsonObject jsonObject = GSON.fromJson(httpContentString, JsonObject.class);
                JsonObject dataJson = jsonObject.get("data").getAsJsonObject();
                JsonArray namespaceArr = dataJson.get("namespaces").getAsJsonArray();
                if (namespaceArr.size() == 0) {
                    return new ArrayList<>();
                }
                return GSON.fromJson(namespaceArr, new TypeToken<List<AcrNamespace>>() {
                }.getType());
            } catch (Exception e) {
                // Wraps any parse failure with the exception class, its message, the HTTP status
                // and the raw body, so the whole response reaches the user.
                throw new AcsDockerException(e.getClass().getName() + " " + e.getMessage() + " \n" + response.getStatus() + " \n" + httpContentString);
            }
        } else {
            // Error bodies are read as XML; if the body is not XML, JDOMException leaves this
            // method unwrapped, and a missing Message child gives an exception with a null
            // message.
            Document document = SAX_BUILDER.build(new StringReader(httpContentString));
            Element root = document.getRootElement();
            String errorMessage = root.getChildText("Message");
            throw new AcsDockerException(errorMessage);
        }
    }

    /**
     * Lists repositories in a region, either across all namespaces or in one. The namespace must
     * not be null, because equals is called on it.
     */
    public List<AcrRepository> getRepositories(String regionId, String namespace) throws AcsDockerException, ClientException, JDOMException, IOException {
        AcsRequest<?> request;
        // The default tab's namespace acts as an "all repositories" marker and selects the
        // unfiltered list request.
        if (namespace.equals(AcrTab.ACR_NAMESPACE_DEFAULT.getNamespace())) {
            request = new GetRepoListRequest();
        } else {
            // Any other namespace is put into the URI pattern, so "demo" requests "/repos/demo".
            request = new GetRepoListByNamespaceRequest();
            ((GetRepoListByNamespaceRequest) request).setUriPattern("/repos/" + namespace);
        }
        HttpResponse response = getClient(regionId).doAction(request);
        String httpContent = response.getHttpContentString();
        if (response.isSuccess()) {
            try {
                JsonObject jsonObject = GSON.fromJson(httpContent, JsonObject.class);
                JsonObject dataJson = jsonObject.get("data").getAsJsonObject();
                JsonArray reposArr = dataJson.get("repos").getAsJsonArray();
                if (reposArr.size() == 0) {
                    return new ArrayList<>();
                }
                return GSON.fromJson(reposArr, new TypeToken<List<AcrRepository>>() {
                }.getType());
            } catch (Exception e) {
                throw new AcsDockerException(e.getClass().getName() + " " + e.getMessage() + " \n" + response.getStatus() + " \n" + httpContent);
            }
        } else {
            Document document = SAX_BUILDER.build(new StringReader(httpContent));
            Element root = document.getRootElement();
            String errorMessage = root.getChildText("Message");
            throw new AcsDockerException(errorMessage);
        }
    }

    /**
     * Asks the registry API for a temporary login token, mapping the "data" object straight onto
     * AuthorizationToken; errors are handled as in getNamespaceList.
     */
    public AuthorizationToken getAuthorizationToken(String regionId) throws ClientException, AcsDockerException, JDOMException, IOException {
        GetAuthorizationTokenRequest getAuthorizationTokenRequest = new GetAuthorizationTokenRequest();
        HttpResponse response = getClient(regionId).doAction(getAuthorizationTokenRequest);
        String httpContentString = response.getHttpContentString();
        if (response.isSuccess()) {
            try {
                JsonObject jsonObject = GSON.fromJson(httpContentString, JsonObject.class);
                JsonElement json = jsonObject.get("data");
                return GSON.fromJson(json, AuthorizationToken.class);
            } catch (Exception e) {
                throw new AcsDockerException(e.getClass().getName() + " " + e.getMessage() + " \n" + response.getStatus() + " \n" + httpContentString);
            }
        } else {
            Document document = SAX_BUILDER.build(new StringReader(httpContentString));
            Element root = document.getRootElement();
            String errorMessage = root.getChildText("Message");
            throw new AcsDockerException(errorMessage);
        }
    }

    /**
     * Returns the token saved by setAuthorizationToken, or null if none has been stored.
     */
    public AuthorizationToken getCurrentAuthorizationToken() {
        String auth = StorageUtils.getValue("CURRENT_AUTORIZATION").orElse(null);
        if (auth == null) {
            return null;
        }
        return GSON.fromJson(auth, AuthorizationToken.class);
    }

    /**
     * Serializes the token to JSON and overwrites the single stored value, so only the most recent
     * token is kept.
     */
    public void setAuthorizationToken(AuthorizationToken authorizationToken) {
        String json = GSON.toJson(authorizationToken);
        StorageUtils.setValue("CURRENT_AUTORIZATION", json);
    }

    /**
     * Collects every tag of a repository by paging until a page comes back short. Any failure,
     * including client creation, is rethrown as AcsDockerException with only the original message.
     */
    public List<AcrRepositoryTag> getRepositoryTags(String regionId, String namespace, String name) throws AcsDockerException {
        List<AcrRepositoryTag> tags = new ArrayList<>();
        GetRepoTagsRequest request = new GetRepoTagsRequest();
        request.setRepoNamespace(namespace);
        request.setRepoName(name);
        // Pages are numbered from 1. The same request object is reused and only its page fields
        // change per loop.
        int pageNum = 1;
        int pageSize = 20;
        try {
            while (true) {
                request.setPage(pageNum);
                request.setPageSize(pageSize);
                HttpResponse response = getClient(regionId).doAction(request);
                String httpContent = response.getHttpContentString();
                if (response.isSuccess()) {
                    JsonObject jsonObject = GSON.fromJson(httpContent, JsonObject.class);
                    JsonObject dataJson = jsonObject.get("data").getAsJsonObject();
                    JsonArray reposArr = dataJson.get("tags").getAsJsonArray();
                    tags.addAll(GSON.fromJson(reposArr, new TypeToken<List<AcrRepositoryTag>>() {
                    }.getType()));
                    // A page with fewer than 20 tags is the last. For 47 tags, pages of 20, 20 and
                    // 7 are read; for exactly 40, a third, empty page ends the loop.
                    if (reposArr.size() < pageSize) {
                        break;
                    }
                    pageNum++;
                } else {
                    // An error response ends paging without throwing, so the caller gets the tags
                    // collected so far, possibly none.
                    return tags;
                }
            }
        } catch (Exception e) {
            throw new AcsDockerException(e.getMessage());
        }
        return tags;
    }
}
