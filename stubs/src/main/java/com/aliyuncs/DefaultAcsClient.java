// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.endpoint.EndpointResolver;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client with the profile and credentials it was given. No cloud service is reached from here: each call
 * answers with an empty response of the request's response type (nothing set on it) and an empty body, unless a
 * replacement server on this machine is named for the request's product (see README); its error answers are thrown,
 * except by doAction, which gives the raw answer.
 */
public class DefaultAcsClient implements IAcsClient {

    private final DefaultProfile profile;
    private final BasicCredentials credentials;
    private boolean autoRetry = true;
    private EndpointResolver endpointResolver;

    public DefaultAcsClient() {
        this(DefaultProfile.getProfile());
    }

    public DefaultAcsClient(DefaultProfile profile) {
        this(profile, profile.getCredentials());
    }

    public DefaultAcsClient(DefaultProfile profile, BasicCredentials credentials) {
        this.profile = profile;
        this.credentials = credentials;
    }

    public DefaultProfile getProfile() {
        return profile;
    }

    public BasicCredentials getCredentials() {
        return credentials;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public EndpointResolver getEndpointResolver() {
        return endpointResolver;
    }

    public void setEndpointResolver(EndpointResolver endpointResolver) {
        this.endpointResolver = endpointResolver;
    }

    @Override
    public <T extends AcsResponse> T getAcsResponse(AcsRequest<T> request) throws ServerException, ClientException {
        Class<T> type = request.getResponseClass();
        String replacement = replacement(request.getSysProduct());
        if (replacement != null) {
            HttpResponse answer = callReplacement(replacement, request);
            if (!answer.isSuccess()) throw error(answer.getStatus(), answer.getHttpContentString());
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(answer.getHttpContentString(), type);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ClientException("SDK.InvalidResponseClass", String.valueOf(type), e);
        }
    }

    /** The replacement server the system property "aliyuncs.replacement.<product>" names (the product as given, else in lower case), or null. */
    private static String replacement(String product) {
        String server = System.getProperty("aliyuncs.replacement." + product);
        return server != null || product == null ? server : System.getProperty("aliyuncs.replacement." + product.toLowerCase());
    }

    /**
     * Sends the call to the replacement server and returns its answer: a REST-style call with a URI pattern goes to
     * its path, any other to "/" + its action; the query parameters go along, with a REST-style call's path
     * parameters where it has no pattern and each parameter the request keeps in a field of its own (named as the
     * field, first letter upper case); the content is the body.
     */
    private HttpResponse callReplacement(String server, AcsRequest<?> request) throws ClientException {
        Map<String, String> query = new LinkedHashMap<>(request.getSysQueryParameters());
        String path = "/" + request.getSysActionName();
        if (request instanceof RoaAcsRequest) {
            RoaAcsRequest<?> roa = (RoaAcsRequest<?>) request;
            if (roa.getUriPattern() != null) {
                path = roa.getPath();
            } else {
                roa.getPathParameters().forEach(query::putIfAbsent);
            }
        }
        for (Class<?> c = request.getClass(); c != RoaAcsRequest.class && c != RpcAcsRequest.class && c != AcsRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(request);
                    if (value != null) {
                        query.putIfAbsent(Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1),
                                value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum
                                        ? String.valueOf(value) : new Gson().toJson(value));
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return send(server, path, request.getSysMethod(), query, request.getSysHeaders(), request.getHttpContent(),
                request.getSysActionName(), request.getSysVersion());
    }

    /**
     * Sends a call to the replacement server: the method (POST with content, else GET when none is set) on its path
     * with the query parameters, the headers and the content (JSON unless a Content-Type header is given) as the body;
     * the action and version are named in the x-acs-action and x-acs-version headers, and the access key id is sent
     * in the x-acs-access-key-id header for the server's plain stand-in sign-in. Gives the answer's status and body.
     */
    private HttpResponse send(String server, String path, MethodType method, Map<String, String> query, Map<String, String> headers,
                              byte[] content, String action, String version) throws ClientException {
        StringBuilder url = new StringBuilder(server).append(path);
        char separator = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            url.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod((method != null ? method : content != null ? MethodType.POST : MethodType.GET).name());
            connection.setRequestProperty("x-acs-access-key-id", credentials == null ? "" : credentials.getAccessKeyId());
            if (action != null) connection.setRequestProperty("x-acs-action", action);
            if (version != null) connection.setRequestProperty("x-acs-version", version);
            headers.forEach(connection::setRequestProperty);
            if (content != null) {
                connection.setDoOutput(true);
                if (!headers.containsKey("Content-Type")) connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(content);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            HttpResponse response = new HttpResponse();
            response.setStatus(status);
            response.setHttpContent(in == null ? "{}".getBytes(StandardCharsets.UTF_8) : in.readAllBytes(), "UTF-8", null);
            return response;
        } catch (IOException e) {
            throw new ClientException("SDK.ServerUnreachable", url.toString(), e);
        }
    }

    /**
     * The exception of an error answer: a ServerException for a 5xx status, else a ClientException, with the code and
     * message the answer's JSON gives (Code / code / errorCode, Message / message / errorMessage), the HTTP status as
     * the code where it gives none.
     */
    private static ClientException error(int status, String body) {
        String code = String.valueOf(status);
        String message = body;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String key : new String[]{"Code", "code", "errorCode", "ErrorCode"}) {
                if (json.has(key) && !json.get(key).isJsonNull()) code = json.get(key).getAsString();
            }
            for (String key : new String[]{"Message", "message", "errorMessage", "ErrorMessage"}) {
                if (json.has(key) && !json.get(key).isJsonNull()) message = json.get(key).getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return status >= 500 ? new ServerException(code, message) : new ClientException(code, message);
    }

    /** The raw answer: the replacement server's status and body where one is named for the product (as getAcsResponse), else an empty one. */
    @Override
    public <T extends AcsResponse> HttpResponse doAction(AcsRequest<T> request) throws ServerException, ClientException {
        String replacement = replacement(request.getSysProduct());
        if (replacement != null) {
            return callReplacement(replacement, request);
        }
        HttpResponse response = new HttpResponse();
        response.setHttpContent(new byte[0], "UTF-8", request.getSysAcceptFormat());
        return response;
    }

    /**
     * The answer of the replacement server named for the product the domain starts with (e.g. "edas" for
     * edas.cn-hangzhou.aliyuncs.com), sent to the URI pattern, else to "/" + the action; its error answers are thrown
     * as getAcsResponse throws them. With none named, an empty answer.
     */
    @Override
    public CommonResponse getCommonResponse(CommonRequest request) throws ServerException, ClientException {
        CommonResponse response = new CommonResponse();
        String domain = request.getSysDomain();
        String replacement = domain == null ? null : replacement(domain.split("\\.")[0]);
        if (replacement != null) {
            HttpResponse answer = send(replacement, request.getSysUriPattern() != null ? request.getSysUriPattern() : "/" + request.getSysAction(),
                    request.getSysMethod(), request.getSysQueryParameters(), request.getSysHeadParameters(), request.getHttpContent(),
                    request.getSysAction(), request.getSysVersion());
            if (!answer.isSuccess()) throw error(answer.getStatus(), answer.getHttpContentString());
            response.setData(answer.getHttpContentString());
            response.setHttpStatus(answer.getStatus());
            response.setHttpResponse(answer);
            return response;
        }
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.setHttpContent(new byte[0], "UTF-8", null);
        response.setHttpResponse(httpResponse);
        return response;
    }

    @Override
    public void shutdown() {
    }
}
