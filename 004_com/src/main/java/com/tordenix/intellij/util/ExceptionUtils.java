/*
 * Turns exceptions into text for users. translate maps known exception types and message patterns
 * to prompt strings from the resource bundle and falls back to the raw message; getExceptionStack
 * renders a stack trace as text; showErrorMessage shows a dialog. The checks in translate run in a
 * fixed order and the first matching branch returns, so earlier branches win.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.aliyuncs.exceptions.ClientException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.ui.Messages;
import com.jcraft.jsch.JSchException;

import io.kubernetes.client.ApiException;

import java.sql.SQLException;

import net.schmizz.sshj.userauth.UserAuthException;

public final class ExceptionUtils {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * These constants are matched as substrings of an AcsDockerException message to choose a more
     * specific prompt.
     */
    private static final String DOCKER_LOCAL_TIMEOUT_MESSAGE = "push image exception: Timeout: POST http://127.0.0.1:2375/auth";
    private static final String DOCKER_REFUSED_MESSAGE = "failed: Connection refused: connect";
    public static final String NETWORK_ERROR_MESSAGE = "Unable to get Alibaba Cloud {ECS/RDS/...} resources, probably due to network is not connected.";

    public static void showErrorMessage(String message) {
        // The dialog is deferred through ExecutionUtils.invokeLater rather than shown on the
        // caller's thread.
        ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, "Error"));
    }

    public static String getExceptionStack(Throwable e){
        StringBuffer buffer = new StringBuffer();

        // Only this throwable's own frames are written; causes are not followed. Example: an
        // IOException with message "boom" gives "java.io.IOException  boom", then one "\tat ..."
        // line per frame.
        buffer.append(e.getClass().getName() + "  " + e.getMessage() + "\n");
        StackTraceElement[] traceElements = e.getStackTrace();
        for (StackTraceElement element:traceElements){
            buffer.append("\tat " + element + "\n");
        }
        return buffer.toString();
    }

    public static String translate(Exception e){

        String message = e.getMessage();
        // A blank message gives the generic task-failed prompt. A message that matches none of the
        // patterns falls through to the later checks and is finally returned as is.
        if (e instanceof AcsDockerException) {
            if (StringUtils.isBlank(message)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_EXEC_TASK_FAILED);
            }
            if (message.contains(DOCKER_LOCAL_TIMEOUT_MESSAGE)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_DOCKER_SERVICE_UNAVAILABLE);
            }
            if (message.contains(DOCKER_REFUSED_MESSAGE)) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.ACS_DOCKER_CONNECTION_TIMEOUT);
            }
            if (message.contains("USER_NOT_REGISTERED")) {
                return "请在 阿里云控制台-容器镜像服务-访问凭证 下设置\"固定密码\"\n"
                        + "https://help.aliyun.com/knowledge_detail/125706.html?spm=a2c4g.11186631.2.6.52da732eF6J6Su";
            }
        }

        if (e instanceof ClientException) {
            if ("account is not configured".equals(e.getMessage())) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE);
            }
            // When the text is not the account message, the client's error message is used instead
            // of getMessage, provided it is not blank.
            if (!StringUtils.isBlank(((ClientException)e).getErrMsg())) {
                return ((ClientException)e).getErrMsg();
            }
        }

        if (e instanceof DeployException) {
            if ("account is not configured".equals(e.getMessage())) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_ACCOUNT_NOT_CONFIGURE);
            }
        }

        // This branch does not return. It appends the status code and any non-blank response body,
        // e.g. "Not Found\ncode: 404\n{...}", and the result passes through the remaining checks.
        if (e instanceof ApiException) {
            message = message + "\ncode: " + ((ApiException)e).getCode();
            if (StringUtils.isNotBlank(((ApiException)e).getResponseBody())) {
                message = message + "\n" + ((ApiException)e).getResponseBody();
            }
        }


        if (e instanceof JSchException) {
            return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED);
        }

        if (e instanceof SQLException) {
            // A prefix test and a substring test on the driver message choose between a link
            // failure and wrong credentials; other SQL errors keep their message.
            if( e.getMessage().startsWith("Communications link failure")) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.RDS_CONNECTION_FAILED);
            } else if (e.getMessage().contains("using password")) {
                return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.RDS_CONNECTION_INFO_INCORRECT);
            }
        }

        if (e instanceof UserAuthException) {
            return InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED);
        }

        // Uses toString, which includes the class name, so the result is never blank when the
        // message is empty or null.
        if (StringUtils.isBlank(message)) {
            message = e.toString();
        }

        return message;
    }
}
