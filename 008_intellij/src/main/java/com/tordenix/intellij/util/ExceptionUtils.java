/*
 * Turns exceptions from cloud, Docker, Kubernetes, SSH and database calls into messages for the
 * user, and shows error dialogs. translate checks the exception type in a fixed order and maps
 * known message fragments to localized prompts from InformationPromptResourceBundle. Otherwise it
 * returns the exception's own message, or its toString when that message is blank.
 * getExceptionStack renders a stack trace as plain text.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.intellij.exception.AcsDockerException;
import com.aliyuncs.exceptions.ClientException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.intellij.openapi.ui.Messages;
import com.jcraft.jsch.JSchException;

import io.kubernetes.client.ApiException;

import java.sql.SQLException;

import net.schmizz.sshj.userauth.UserAuthException;

public final class ExceptionUtils {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Both fragments are matched with contains against an AcsDockerException message. The first
     * marks a timeout on the local endpoint during an image push; the second marks a refused
     * connection.
     */
    private static final String DOCKER_LOCAL_TIMEOUT_MESSAGE = "push image exception: Timeout: POST http://127.0.0.1:2375/auth";
    private static final String DOCKER_REFUSED_MESSAGE = "failed: Connection refused: connect";

    public static final String NETWORK_ERROR_MESSAGE = "Unable to get Alibaba Cloud {ECS/RDS/...} resources, probably due to network is not connected.";

    /**
     * The dialog is handed to ExecutionUtils.invokeLater instead of being shown inline.
     */
    public static void showErrorMessage(String message) {
        ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, "Error"));
    }

    /**
     * Output is the class name, two spaces and the message, then one "\tat frame" line per stack
     * element; causes are not included.
     */
    public static String getExceptionStack(Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append(e.getClass().getName() + "  " + e.getMessage() + "\n");
        StackTraceElement[] stackArray = e.getStackTrace();
        for (StackTraceElement element : stackArray) {
            sb.append("\tat " + element + "\n");
        }
        return sb.toString();
    }

    /**
     * The first matching branch returns. An AcsDockerException with a non-blank message that
     * matches none of its three fragments falls through to the generic checks below.
     */
    public static String translate(Exception e) {
        String message = e.getMessage();
        if (e instanceof AcsDockerException) {
            if (StringUtils.isBlank(message)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_EXEC_TASK_FAILED);
            }
            if (message.contains(DOCKER_LOCAL_TIMEOUT_MESSAGE)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_DOCKER_SERVICE_UNAVAILABLE);
            } else if (message.contains(DOCKER_REFUSED_MESSAGE)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_DOCKER_CONNECTION_TIMEOUT);
            } else if (message.contains("USER_NOT_REGISTERED")) {
                return "请在 阿里云控制台-容器镜像服务-访问凭证 下设置\"固定密码\"\n"
                    + "https://help.aliyun.com/knowledge_detail/125706.html?spm=a2c4g.11186631.2.6.52da732eF6J6Su";
            }
        }
        // The account-not-configured text takes precedence over the service's own error message. A
        // blank getErrMsg falls through to the later checks.
        if (e instanceof ClientException) {
            if ("account is not configured".equals(e.getMessage())) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE);
            }
            if (!StringUtils.isBlank(((ClientException) e).getErrMsg())) {
                return ((ClientException) e).getErrMsg();
            }
        }
        if (e instanceof DeployException && "account is not configured".equals(e.getMessage())) {
            return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE);
        }

        // The "message" field of the JSON response body is returned. If parsing fails in any way,
        // such as a non-JSON body or a missing field, the raw body is returned instead.
        if (e instanceof ApiException) {
            try {
                return GSON.fromJson(((ApiException) e).getResponseBody(), JsonObject.class).get("message").getAsString();
            } catch (Exception ignored) {
                return ((ApiException) e).getResponseBody();
            }
        }

        if (e instanceof JSchException) {
            return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED);
        }

        // An unreachable database is told apart from rejected credentials by message text; other
        // SQL errors fall through to the generic message.
        if (e instanceof SQLException) {
            if (e.getMessage().startsWith("Communications link failure")) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.RDS_CONNECTION_FAILED);
            } else if (e.getMessage().contains("using password")) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.RDS_CONNECTION_INFO_INCORRECT);
            }
        }

        if (e instanceof UserAuthException) {
            return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED);
        }

        // Guarantees a non-blank result; for example, a NullPointerException without a message
        // becomes "java.lang.NullPointerException".
        if (StringUtils.isBlank(message)) {
            message = e.toString();
        }
        return message;
    }
}
