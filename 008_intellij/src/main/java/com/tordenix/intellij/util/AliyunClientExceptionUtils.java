/*
 * Turns failures from cloud API calls and ECS deployment steps into feedback for the user.
 * viewContentHandle and selectCommandHandle match a ClientException's trimmed message against
 * known error texts and show dialogs or label tips. The six ecs* handlers pick a localized line
 * from InformationPromptResourceBundle by exception type, where the first matching type wins, and
 * write it to either a RunProcessHandler or an ILog. The three RunProcessHandler variants end by
 * calling notifyComplete, so the run finishes inside the handler. The three ILog variants only log
 * and leave the rest of the flow to the caller.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.aliyuncs.exceptions.ClientException;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理阿里云返回异常处理类
 */
public class AliyunClientExceptionUtils {
    /**
     * Log4j logger, used only in viewContentHandle for exceptions that are not ClientException.
     */
    private static Logger logger = LogManager.getLogger(AliyunClientExceptionUtils.class);

    /**
     * 阿里云 api 请求出现异常时的处理
     *
     * @param exception 异常
     * @param tips      默认Label
     * @param tipText   默认Label的文字提示
     */
    public static void viewContentHandle(Exception exception, JLabel tips, String tipText) {
        // Only ClientException messages are inspected. Any other exception is logged here and its
        // message shown unchanged in an error dialog.
        if (exception instanceof ClientException) {
            // Trimming first means surrounding whitespace cannot defeat the exact equals and
            // prefix tests below.
            String massage = exception.getMessage().trim();
            // Whole-message match. The tip label gets the caller's tipText and a NoAccountDialog
            // is opened, both inside one task deferred through ExecutionUtils.invokeLater.
            if ("account is not configured".equals(massage)) {
                ExecutionUtils.invokeLater(() -> {
                    tips.setText(tipText);
                    // Skips creating a dialog when a NoAccountDialog is already open, so repeated
                    // failures do not stack dialogs.
                    if (!UiUtils.dialogWrapperIsOpen(NoAccountDialog.class)) {
                        NoAccountDialog dialog = new NoAccountDialog();
                        dialog.show();
                    }
                });
            } else if (massage.contains("IllegalTimestamp : The input parameter \"Timestamp\" that is mandatory for processing this request is not supplied.")) {
                ExceptionUtils.showErrorMessage("本机时间与标准时间偏差过大，请校正本机时区及时间设置");
            } else if (massage.startsWith("InvalidAccessKeyId.NotFound : Specified access key is not found.")) {
                // invokeAndWait returns only after the label holds the new text, so the label is
                // updated before showErrorMessage is called with the same wording.
                ExecutionUtils.invokeAndWait(() -> tips.setText("Unable to access Alibaba Cloud resources, please confirm the AK/SK"));
                ExceptionUtils.showErrorMessage("Unable to access Alibaba Cloud resources, please confirm the AK/SK");
            } else if (massage.startsWith("Forbidden.RAM : User not authorized to operate on the specified resource")) {
                // Same pattern for a RAM permission denial. The label and the dialog both say the
                // sub-account behind the current AK/SK lacks rights on the resource, and that the
                // message can be ignored if it has no effect.
                ExecutionUtils.invokeAndWait(() -> tips.setText("当前AK/SK对应的子账号无权限操作当前指定资源，请先赋予该账号适当的权限或者更换账号，如果无影响，可以忽略"));
                ExceptionUtils.showErrorMessage("当前AK/SK对应的子账号无权限操作当前指定资源，"
                        + "请先赋予该账号适当的权限或者更换账号，如果无影响，可以忽略");
            } else {
                // Unrecognized ClientException codes show the original, untrimmed message.
                ExceptionUtils.showErrorMessage(exception.getMessage());
            }
        } else {
            logger.error(exception);
            ExceptionUtils.showErrorMessage(exception.getMessage());
        }
    }

    /**
     * 阿里云 API 请求命令时的权限错误处理，其他错误重新抛出
     * @param exception ClientException
     */
    public static void selectCommandHandle(ClientException exception) {
        // Only the RAM permission prefix is handled: an error dialog is shown and the method
        // returns normally, so the caller carries on. Every other ClientException is wrapped in an
        // unchecked RuntimeException and propagates, so calling this method can throw.
        String massage = exception.getMessage().trim();
        if (massage.startsWith("Forbidden.RAM : User not authorized to operate on the specified resource")) {
            ExceptionUtils.showErrorMessage("当前AK/SK对应的子账号无权限操作当前指定资源，"
                    + "请先赋予该账号适当的权限或者更换账号，如果无影响，可以忽略");
            return;
        }
        throw new RuntimeException(exception);
    }


    /**
     * ECS 服务器文件目录创建失败异常处理
     *
     * @param exception
     * @param runProcessHandler
     */
    public static void ecsCreateUploadDirCmdHandle(Exception exception, RunProcessHandler runProcessHandler) {
        // Checks run in order and the first matching type picks the line: an unavailable instance,
        // a missing cloud assistant, or a mkdir failure shared by command, encoding and client
        // errors. Any other type prints no localized line.
        if (exception instanceof EcsInstanceException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
        } else if (exception instanceof CommandException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        } else if (exception instanceof CloudAssistantException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
        } else if (exception instanceof UnsupportedEncodingException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        } else if (exception instanceof ClientException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        }
        // Runs for every exception, matched or not: the stack trace is printed and notifyComplete
        // ends the run.
        runProcessHandler.printException(exception);
        runProcessHandler.notifyComplete();
    }

    /**
     * ECS 服务器资源下载阿里云异常处理
     *
     * @param exception
     * @param runProcessHandler
     */
    public static void ecsDownloadHandle(Exception exception, RunProcessHandler runProcessHandler) {
        // Same shape as the upload-directory handler, but instance, command, encoding and client
        // errors all print the download-failed line. Only a missing cloud assistant gets its own
        // message.
        if (exception instanceof EcsInstanceException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof CommandException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof CloudAssistantException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
        } else if (exception instanceof UnsupportedEncodingException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof ClientException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        }
        // The stack trace and completion follow whichever branch matched, including none.
        runProcessHandler.printException(exception);
        runProcessHandler.notifyComplete();
    }

    /**
     * 部署 ECS 服务器用户命令异常处理
     *
     * @param exception
     * @param runProcessHandler
     */
    public static void ecsExecuteUserCmd(Exception exception, RunProcessHandler runProcessHandler) {
        // Unlike the two handlers above, printException is called only in this branch and in the
        // cloud assistant branch.
        if (exception instanceof EcsInstanceException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
            runProcessHandler.printException(exception);
        } else if (exception instanceof CommandException) {
            // A CommandException prints one formatted line. Its two arguments are the exception's
            // stack text and the current time formatted by StringUtils.formatDate, so the trace
            // appears inside that line rather than through printException.
            String errOutput = InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                    new Object[]{ExceptionUtils.getExceptionStack(exception), StringUtils.formatDate(new Date())});
            runProcessHandler.printError(errOutput);
        } else if (exception instanceof CloudAssistantException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
            runProcessHandler.printException(exception);
        } else if (exception instanceof UnsupportedEncodingException) {
            // Encoding and client errors reuse the download-failed line and print no stack trace.
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof ClientException) {
            runProcessHandler.printError(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        }
        // Reached for every exception, so the run completes even when no branch matched and
        // nothing was printed.
        runProcessHandler.notifyComplete();
    }

    /**
     * 通过上传方式创建 ECS 服务器文件目录失败异常处理
     *
     * @param exception exception
     * @param logger    logger
     */
    public static void ecsUploadCreateUploadDirCmdHandle(Exception exception, ILog logger) {
        // Same type-to-message mapping as ecsCreateUploadDirCmdHandle, but each line goes to the
        // given ILog and the run is not completed here.
        if (exception instanceof EcsInstanceException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
        } else if (exception instanceof CommandException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        } else if (exception instanceof CloudAssistantException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
        } else if (exception instanceof UnsupportedEncodingException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        } else if (exception instanceof ClientException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_MKDIR_FAILED));
        }
        // The exception itself is logged last for every type, matched or not.
        logger.error(exception);
    }

    /**
     * 通过上传方式处理 ECS 服务器资源下载阿里云异常处理
     *
     * @param exception exception
     * @param logger    logger
     */
    public static void ecsUploadDownloadHandle(Exception exception, ILog logger) {
        // Mirrors the message choice of ecsDownloadHandle, writing to the ILog with no completion
        // call.
        if (exception instanceof EcsInstanceException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof CommandException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof CloudAssistantException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
        } else if (exception instanceof UnsupportedEncodingException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof ClientException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        }
        // Logged for every type, so unmatched exceptions still leave a record.
        logger.error(exception);
    }

    /**
     * 通过上传方式部署 ECS 服务器用户命令异常处理
     *
     * @param exception exception
     * @param logger    logger
     */
    public static void ecsUploadExecuteUserCmd(Exception exception, ILog logger) {
        // Picks messages as ecsExecuteUserCmd does, but always logs the exception at the end. As a
        // result, a CommandException's stack text appears both inside the formatted line and in
        // the final log entry.
        if (exception instanceof EcsInstanceException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ECS_UNAVAILABLE));
        } else if (exception instanceof CommandException) {
            // The format arguments are passed in this order: stack text first, then the current
            // time.
            String errOutput = InformationPromptResourceBundle.getStringMessage(
                    InformationPromptResourceProperties.DEPLOY_FINISH_FAILED,
                    new Object[]{ExceptionUtils.getExceptionStack(exception), StringUtils.formatDate(new Date())});
            logger.error(errOutput);
        } else if (exception instanceof CloudAssistantException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_ASSISTANT_NOT_INSTALL));
        } else if (exception instanceof UnsupportedEncodingException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        } else if (exception instanceof ClientException) {
            logger.error(InformationPromptResourceBundle
                    .getStringMessage(InformationPromptResourceProperties.DEPLOY_FILE_DOWNLOAD_FAILED));
        }
        logger.error(exception);
    }
}
