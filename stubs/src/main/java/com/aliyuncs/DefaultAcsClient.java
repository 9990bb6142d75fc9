// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.endpoint.EndpointResolver;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The client with the profile and credentials it was given. No cloud service is reached from here: each call
 * answers with an empty response of the request's response type (nothing set on it) and an empty body, unless a
 * replacement server on this machine is named for the request's product (see README); its error answers are thrown.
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
        String replacement = System.getProperty("aliyuncs.replacement." + request.getSysProduct());
        if (replacement != null) {
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(callReplacement(replacement, request), type);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ClientException("SDK.InvalidResponseClass", String.valueOf(type), e);
        }
    }

    /**
     * Sends the call to the replacement server whose address the system property "aliyuncs.replacement.<product>"
     * gives, and returns its JSON answer: a REST-style call goes to its path with its method, any other to
     * "/" + its action; the query parameters go along, the content is the body, and the access key id is sent
     * in the x-acs-access-key-id header for the server's plain stand-in sign-in.
     */
    private String callReplacement(String server, AcsRequest<?> request) throws ClientException {
        String path = request instanceof RoaAcsRequest ? ((RoaAcsRequest<?>) request).getPath() : "/" + request.getSysActionName();
        StringBuilder url = new StringBuilder(server).append(path);
        char separator = '?';
        for (Map.Entry<String, String> e : request.getSysQueryParameters().entrySet()) {
            url.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            MethodType method = request.getSysMethod() != null ? request.getSysMethod()
                    : request.getHttpContent() != null ? MethodType.POST : MethodType.GET;
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("x-acs-access-key-id", credentials == null ? "" : credentials.getAccessKeyId());
            if (request.getHttpContent() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(request.getHttpContent());
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) throw error(status, body);
            return body;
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

    @Override
    public <T extends AcsResponse> HttpResponse doAction(AcsRequest<T> request) throws ServerException, ClientException {
        HttpResponse response = new HttpResponse();
        response.setHttpContent(new byte[0], "UTF-8", request.getSysAcceptFormat());
        return response;
    }

    @Override
    public CommonResponse getCommonResponse(CommonRequest request) throws ServerException, ClientException {
        CommonResponse response = new CommonResponse();
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.setHttpContent(new byte[0], "UTF-8", null);
        response.setHttpResponse(httpResponse);
        return response;
    }

    @Override
    public void shutdown() {
    }
}
