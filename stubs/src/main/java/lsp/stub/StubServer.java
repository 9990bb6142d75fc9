// Stand-in for the AI assistant's language server: answers its JSON-RPC methods; every user stays signed out.
package lsp.stub;

import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

/**
 * The server side of the plugin's language server interface. Sign-in and the licence are not
 * rebuilt: the auth status is always "not signed in" (status 1, whitelist 0 as the plugin's
 * AuthStateEnum and AuthWhitelistStatusEnum number them), sign-in attempts fail, and the requests
 * that need a signed-in user (chat, search, models) are refused with an error. What the plugin
 * configures is kept and read back.
 */
final class StubServer implements Endpoint {
    static final int NOT_SIGNED_IN = 1;

    static final int WHITELIST_UNKNOWN = 0;

    static final int ERROR_NOT_SIGNED_IN = -32001;

    private final JsonObject globalConfig = new JsonObject();

    @Override
    public CompletableFuture<?> request(String method, Object parameter) {
        JsonElement params = parameter instanceof JsonElement ? (JsonElement) parameter : null;
        switch (method) {
            case "initialize":
                JsonObject result = new JsonObject();
                result.add("capabilities", new JsonObject());
                return CompletableFuture.completedFuture(result);
            case "shutdown":
                return CompletableFuture.completedFuture(null);
            case "ping":
                return CompletableFuture.completedFuture(success(true));
            case "auth/status":
                JsonObject status = new JsonObject();
                status.addProperty("status", NOT_SIGNED_IN);
                status.addProperty("whitelist", WHITELIST_UNKNOWN);
                return CompletableFuture.completedFuture(status);
            case "auth/login":
            case "auth/switchAccount":
                JsonObject refused = success(false);
                refused.addProperty("errorMessage", "sign-in is not available");
                return CompletableFuture.completedFuture(refused);
            case "auth/logout":
                return CompletableFuture.completedFuture(success(true));
            case "auth/grantInfos":
                return CompletableFuture.completedFuture(new JsonArray());
            case "auth/grantInfosWrap":
                JsonObject grants = new JsonObject();
                grants.addProperty("errorCode", "NOT_LOGIN");
                grants.addProperty("errorMessage", "not signed in");
                return CompletableFuture.completedFuture(grants);
            case "config/getGlobal":
                return CompletableFuture.completedFuture(globalConfig.deepCopy());
            case "config/updateGlobalWebToolsAutoExecute":
            case "config/updateGlobalMcpAutoRun":
            case "config/updateGlobalTerminalRunMode":
                if (params != null && params.isJsonObject()) {
                    params.getAsJsonObject().entrySet().forEach(e -> globalConfig.add(e.getKey(), e.getValue()));
                }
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
                    return failed(ERROR_NOT_SIGNED_IN, "not signed in");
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
