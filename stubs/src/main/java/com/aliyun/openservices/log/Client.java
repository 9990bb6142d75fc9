// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log;

import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.GetHistogramsResponse;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.aliyun.openservices.log.response.ListLogStoresResponse;
import com.aliyun.openservices.log.response.ListProjectResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A client with the endpoint and credentials it was given. No log service is reached from here: each answer is empty,
 * unless a replacement server on this machine is named with the system property "aliyuncs.replacement.sls" (see
 * README), as for the cloud SDK stand-in. Each call then goes to "/" + its name with its parameters in the query, its
 * name in the x-acs-action header and the access key id in x-acs-access-key-id (PutLogs posts its logs as JSON), and
 * is answered from the JSON the server sends (the response's fields); an error answer is thrown as a LogException.
 */
public class Client {

    private final String endpoint;
    private final String accessId;
    private final String accessKey;

    public Client(String endpoint, String accessId, String accessKey) {
        this.endpoint = endpoint;
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public GetLogsResponse GetLogs(String project, String logStore, int from, int to, String topic, String query)
            throws LogException {
        return call("GetLogs", GetLogsResponse.class, null, "project", project, "logstore", logStore, "from", from,
                "to", to, "topic", topic, "query", query);
    }

    public GetLogsResponse GetLogs(String project, String logStore, int from, int to, String topic, String query,
                                   int line, int offset, boolean reverse) throws LogException {
        return call("GetLogs", GetLogsResponse.class, null, "project", project, "logstore", logStore, "from", from,
                "to", to, "topic", topic, "query", query, "line", line, "offset", offset, "reverse", reverse);
    }

    public GetHistogramsResponse GetHistograms(String project, String logStore, int from, int to, String topic,
                                               String query) throws LogException {
        return call("GetHistograms", GetHistogramsResponse.class, null, "project", project, "logstore", logStore,
                "from", from, "to", to, "topic", topic, "query", query);
    }

    public ListProjectResponse ListProject() throws LogException {
        return call("ListProject", ListProjectResponse.class, null);
    }

    public ListLogStoresResponse ListLogStores(String project, int offset, int size, String logStoreName)
            throws LogException {
        return call("ListLogStores", ListLogStoresResponse.class, null, "project", project, "offset", offset,
                "size", size, "logstoreName", logStoreName);
    }

    public void PutLogs(String project, String logStore, String topic, List<LogItem> logItems, String source)
            throws LogException {
        call("PutLogs", null, new Gson().toJson(logItems), "project", project, "logstore", logStore, "topic", topic,
                "source", source);
    }

    /** The answer of the replacement server to the call (the parameters as name, value pairs; null values left out), or an empty one where none is named. */
    private <T> T call(String action, Class<T> type, String content, Object... parameters) throws LogException {
        String server = System.getProperty("aliyuncs.replacement.sls");
        String body = "";
        if (server != null) {
            StringBuilder url = new StringBuilder(server).append('/').append(action);
            char separator = '?';
            for (int i = 0; i < parameters.length; i += 2) {
                if (parameters[i + 1] != null) {
                    url.append(separator).append(parameters[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(parameters[i + 1]), StandardCharsets.UTF_8));
                    separator = '&';
                }
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                connection.setRequestProperty("x-acs-action", action);
                connection.setRequestProperty("x-acs-access-key-id", accessId == null ? "" : accessId);
                if (content != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    throw new LogException(message(status, body));
                }
            } catch (IOException e) {
                throw new LogException("the log service replacement is unreachable: " + url);
            }
        }
        if (type == null) {
            return null;
        }
        if (!body.isBlank()) {
            return new Gson().fromJson(body, type);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of an error answer: its JSON's errorMessage or message, else the body, else the HTTP status. */
    private static String message(int status, String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String key : new String[]{"errorMessage", "message", "Message"}) {
                if (json.has(key) && !json.get(key).isJsonNull()) {
                    return json.get(key).getAsString();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return body.isBlank() ? "HTTP " + status : body;
    }
}
