// Stand-in for the AI assistant's language server: answers its JSON-RPC methods; its sign-in is a plain stand-in that
// signs a user in from what the plugin sends, and its licence stays in force and always refuses.
package lsp.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

/**
 * The server side of the plugin's language server interface. Sign-in is a plain stand-in: {@code auth/login} signs
 * the user in under a name taken from what the plugin sent (the access key ID, the personal token's last characters,
 * or the way of signing in for an account or dedicated-domain sign-in) and tells the plugin with {@code auth/report},
 * as after a sign-in; {@code auth/status} answers with that user (status 2, as the plugin's AuthStateEnum numbers
 * it), {@code auth/grantInfosWrap} lists the account of the credentials sent, {@code auth/switchAccount} takes the
 * identity sent and {@code auth/logout} signs out (status 1). The licence stays in force: {@code whitelist} is
 * always 2 (NO_LICENCE in AuthWhitelistStatusEnum) and the AI services (chat, inline chat, completion, next edit,
 * search, models) are refused, as unlicensed for a signed-in user, as not signed in otherwise. The signed-in user
 * (no credentials) is kept in the work folder the plugin names, so a sign-in outlasts a restart of the server. An issue report
 * ({@code system/reportDiagnosisLog}) gets a feedback id; tool results are accepted; what the plugin configures is
 * kept and read back. After {@code initialize} it registers ({@code extension/register}) the context providers the
 * plugin adds a selection and a file to chat with.
 */
final class StubServer implements Endpoint {
    static final int NOT_SIGNED_IN = 1;

    static final int SIGNED_IN = 2;

    static final int WHITELIST_NO_LICENCE = 2;

    static final int ERROR_NOT_SIGNED_IN = -32001;

    static final int ERROR_NO_LICENCE = -32002;

    private final JsonObject globalConfig = new JsonObject();

    private final Map<String, String> orgNames = new HashMap<>();

    private final AtomicInteger feedbacks = new AtomicInteger();

    private final Path signedIn;

    private JsonObject user;

    private Endpoint client;

    /** signedIn: the file that keeps the signed-in user, or null to keep it in memory only. */
    StubServer(Path signedIn) {
        this.signedIn = signedIn;
        try {
            if (signedIn != null && Files.isRegularFile(signedIn)) {
                user = JsonParser.parseString(Files.readString(signedIn)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            user = null;
        }
    }

    /** The plugin's end, to which the server reports a sign-in. */
    void setClient(Endpoint client) {
        this.client = client;
    }

    @Override
    public CompletableFuture<?> request(String method, Object parameter) {
        JsonElement params = parameter instanceof JsonElement ? (JsonElement) parameter : null;
        JsonObject sent = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        switch (method) {
            case "initialize":
                JsonObject result = new JsonObject();
                result.add("capabilities", new JsonObject());
                register();
                return CompletableFuture.completedFuture(result);
            case "shutdown":
                return CompletableFuture.completedFuture(null);
            case "ping":
                return CompletableFuture.completedFuture(success(true));
            case "auth/status":
                return CompletableFuture.completedFuture(status());
            case "auth/login":
                return CompletableFuture.completedFuture(login(sent));
            case "auth/switchAccount":
                return CompletableFuture.completedFuture(switchAccount(sent));
            case "auth/logout":
                synchronized (this) {
                    user = null;
                    keep();
                }
                return CompletableFuture.completedFuture(success(true));
            case "auth/grantInfos":
                return CompletableFuture.completedFuture(grants(sent));
            case "auth/grantInfosWrap":
                JsonObject wrap = new JsonObject();
                JsonArray accounts = grants(sent);
                if (accounts.isEmpty()) {
                    wrap.addProperty("errorCode", "unknown_error");
                    wrap.addProperty("errorMessage", "no access key or personal token sent");
                } else {
                    wrap.add("accountInfo", accounts);
                }
                return CompletableFuture.completedFuture(wrap);
            case "system/reportDiagnosisLog":
                JsonObject feedback = new JsonObject();
                feedback.addProperty("feedbackId", "feedback-" + feedbacks.incrementAndGet());
                JsonObject report = new JsonObject();
                report.add("result", feedback);
                return CompletableFuture.completedFuture(report);
            case "tool/invokeResult":
                return CompletableFuture.completedFuture(new JsonObject());
            case "config/getGlobal":
                return CompletableFuture.completedFuture(globalConfig.deepCopy());
            case "config/updateGlobalWebToolsAutoExecute":
            case "config/updateGlobalMcpAutoRun":
            case "config/updateGlobalTerminalRunMode":
                sent.entrySet().forEach(e -> globalConfig.add(e.getKey(), e.getValue()));
                return CompletableFuture.completedFuture(success(true));
            case "session/getCurrent":
                JsonObject current = new JsonObject();
                current.add("sessionIds", new JsonArray());
                return CompletableFuture.completedFuture(current);
            case "chat/listAllSessions":
            case "chat/listComboBoxItems":
                return CompletableFuture.completedFuture(new JsonArray());
            default:
                if (method.startsWith("chat/") || method.startsWith("search/") || method.startsWith("model/")
                        || method.startsWith("kb/") || method.startsWith("image/") || method.startsWith("profile/")
                        || method.startsWith("textDocument/")) {
                    synchronized (this) {
                        return user == null ? failed(ERROR_NOT_SIGNED_IN, "not signed in")
                                : failed(ERROR_NO_LICENCE, "no licence: the stand-in server licenses no one");
                    }
                }
                return failed(ResponseErrorCode.MethodNotFound.getValue(), "method not supported: " + method);
        }
    }

    @Override
    public void notify(String method, Object parameter) {
        if ("exit".equals(method)) {
            System.exit(0);
        }
    }

    private synchronized JsonObject status() {
        JsonObject status = user == null ? new JsonObject() : user.deepCopy();
        status.addProperty("status", user == null ? NOT_SIGNED_IN : SIGNED_IN);
        status.addProperty("whitelist", WHITELIST_NO_LICENCE);
        return status;
    }

    /** Signs in as the user the credentials name; the account and dedicated-domain ways send only their type. */
    private JsonObject login(JsonObject sent) {
        String type = text(sent, "loginType");
        String name = name(sent);
        if (type == null || ("access_key".equals(type) || "personal_token".equals(type)) && name == null) {
            JsonObject refused = success(false);
            refused.addProperty("errorMessage", "no credentials sent for sign-in " + type);
            return refused;
        }
        JsonObject signedIn = new JsonObject();
        signedIn.addProperty("id", name == null ? type : name);
        signedIn.addProperty("name", name == null ? type : name);
        synchronized (this) {
            user = signedIn;
            identity(text(sent, "orgId"));
            keep();
        }
        report();
        return success(true);
    }

    private JsonObject switchAccount(JsonObject sent) {
        synchronized (this) {
            if (user == null) {
                JsonObject refused = success(false);
                refused.addProperty("errorCode", "not_login");
                refused.addProperty("errorMessage", "not signed in");
                return refused;
            }
            if (text(sent, "userId") != null) {
                user.addProperty("id", text(sent, "userId"));
            }
            identity(text(sent, "orgId"));
            keep();
        }
        report();
        return success(true);
    }

    private void keep() {
        try {
            if (signedIn == null) {
                return;
            }
            if (user == null) {
                Files.deleteIfExists(signedIn);
            } else {
                Files.writeString(signedIn, user.toString());
            }
        } catch (IOException e) {
            System.err.println("cannot keep the sign-in in " + signedIn + ": " + e);
        }
    }

    /** The organization signed in under; the user's own id (a personal identity) or none leaves it. */
    private void identity(String orgId) {
        if (orgId == null || orgId.equals(user.get("id").getAsString())) {
            user.remove("orgId");
            user.remove("orgName");
        } else {
            user.addProperty("orgId", orgId);
            user.addProperty("orgName", orgNames.getOrDefault(orgId, orgId));
        }
    }

    /** The account of the credentials sent: by access key the user alone, by personal token the user's organization. */
    private JsonArray grants(JsonObject sent) {
        JsonArray accounts = new JsonArray();
        String name = name(sent);
        if (name == null) {
            return accounts;
        }
        JsonObject account = new JsonObject();
        account.addProperty("userId", name);
        account.addProperty("userName", name);
        if (text(sent, "accessKey") != null) {
            account.addProperty("grantType", "personal");
        } else {
            account.addProperty("grantType", "organization");
            account.addProperty("orgId", "org-" + name);
            account.addProperty("orgName", name);
            synchronized (this) {
                orgNames.put("org-" + name, name);
            }
        }
        accounts.add(account);
        return accounts;
    }

    /** The access key ID, or a personal token shown by its last four characters; null when neither was sent. */
    private static String name(JsonObject sent) {
        String accessKey = text(sent, "accessKey");
        if (accessKey != null) {
            return accessKey;
        }
        String token = text(sent, "personalToken");
        return token == null ? null : "token-" + token.substring(Math.max(0, token.length() - 4));
    }

    /** Registers the context providers the plugin adds to chat with: a selection and a file. */
    private void register() {
        JsonArray providers = new JsonArray();
        for (String name : new String[] {"selectedCode", "file"}) {
            JsonObject provider = new JsonObject();
            provider.addProperty("name", name);
            provider.addProperty("identifier", name);
            provider.addProperty("componentType", "comboBox");
            provider.addProperty("sourceType", "system");
            providers.add(provider);
        }
        JsonObject extensions = new JsonObject();
        extensions.add("contextProviders", providers);
        if (client != null) {
            CompletableFuture.runAsync(() -> client.request("extension/register", extensions));
        }
    }

    private void report() {
        if (client != null) {
            JsonObject status = status();
            CompletableFuture.runAsync(() -> client.request("auth/report", status));
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isBlank() ? null : value.getAsString().trim();
    }

    private static JsonObject success(boolean success) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        return result;
    }

    private static CompletableFuture<?> failed(int code, String message) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        future.completeExceptionally(new ResponseErrorException(new ResponseError(code, message, null)));
        return future;
    }
}
