/*
 * Turns an IDE error event into a Markdown issue on a GitLab server and then shows a notification
 * that links to the new issue. submit builds the description and title on the calling thread from
 * the first event, the plugin and IDE versions, the logged-in user and the user's extra text. A
 * background task later reads both builders to create the issue. An I/O failure is only logged,
 * and submit returns true before the upload has finished.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.io.IOException;
import java.util.Optional;

import javax.swing.event.HyperlinkEvent;

import org.gitlab.api.GitlabAPI;
import org.gitlab.api.models.GitlabIssue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TalaErrorReportSubmitter extends ErrorReportSubmitter {

    private static final Logger LOGGER = Logger.getInstance(TalaErrorReportSubmitter.class);

    @NotNull
    @Override
    public String getReportActionText() {
        // The label for the report button comes from the plugin's resource bundle.
        return TalaResourceBundle.getString("Other.TalaErrorReportSubmitter.SubmitErrorButtonTitle");
    }

    @Override
    public boolean submit(@NotNull final IdeaLoggingEvent[] events, @Nullable String additionalInfo,
                          @NotNull Component parentComponent, @NotNull final Consumer<? super SubmittedReportInfo> consumer) {
        // Only the first event is reported; an empty array would throw here.
        IdeaLoggingEvent event = events[0];
        String message = event.getMessage();
        // A null message becomes empty, because message.length() is called below when the title is
        // cut.
        message = null == message ? "" : message;

        // 提供到gitlab的issue数据
        final StringBuilder descriptionBuilder = new StringBuilder();
        // The two trailing spaces before each newline force a Markdown line break.
        descriptionBuilder.append("IDE Version: ").append('`').append(PluginInfoUtil.getPluginInfo().getIdeVersion()).append("`  \n");
        descriptionBuilder.append("Plugin Version: ").append('`').append(PluginInfoUtil.getPluginInfo().getVersion()).append("`  \n");

        Optional<User> loginUser = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
        // When a user is logged in, the account is mentioned with an @ prefix.
        loginUser.ifPresent(user -> descriptionBuilder.append("@").append(user.getAccount()).append(" :   \n"));

        if (null != additionalInfo) {
            // The user's text is shown as a quote, and the blank line ends the quote block.
            descriptionBuilder.append("> ").append(additionalInfo).append("  \n\n");
        }

        // The message and the stack trace go inside a fenced code block.
        descriptionBuilder.append("Stacktrace:  \n").append("``` \n");
        descriptionBuilder.append(message).append("  \n");
        descriptionBuilder.append(event.getThrowableText()).append("  \n");
        descriptionBuilder.append("``` \n");

        final StringBuilder titleBuilder = new StringBuilder();
        if (null != additionalInfo) {
            titleBuilder.append(additionalInfo);
        }
        // At most 200 characters of the message go into the title. A 350-character message adds
        // only characters 0 to 199, and additionalInfo is put in front with no separator and no
        // limit.
        titleBuilder.append(message, 0, message.length() > 200 ? 200 : message.length());
        loginUser.ifPresent(user -> titleBuilder.append("(by ").append(user.getAccount()).append(")"));

        // The task has no project and runs off the UI thread, so submit does not wait for the
        // network call.
        ProgressManager.getInstance().run(new Task.Backgroundable(null, "Report Bug to Gitlab") {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                try {
                    String plugin_version = "UserErrorReport," + PluginInfoUtil.getPluginInfo().getVersion();
                    GitlabAPI gitlabAPI = GitlabAPI.connect(System.getProperty("tala.server", "https://gitlab.example/"), "GITLAB_API_TOKEN");
                    // The description and the title are the last two arguments.
                    GitlabIssue issue = gitlabAPI.createIssue(55495, 0, 0, plugin_version, descriptionBuilder.toString(), titleBuilder.toString());
                    // If no issue comes back, nothing is shown to the user.
                    if (issue != null) {
                        NotificationListener listener = new NotificationListener() {
                            @Override
                            public void hyperlinkUpdate(@NotNull com.intellij.notification.Notification notification, @NotNull HyperlinkEvent event) {
                                // Clicking the link expires the notification and opens the issue
                                // by its iid.
                                notification.expire();
                                BrowserUtil.browse("https://gitlab.example/tala/tala-support/issues/" + issue.getIid());
                            }
                        };
                        TalaNotification.project().info(null, listener, TalaResourceBundle.getString("Other.TalaErrorReportSubmitter.SubmitOkNotice"));
                    }
                } catch (IOException e) {
                    // The failure is only logged, and the user sees no notice.
                    LOGGER.info("Error reporting fail " + event.toString());
                }
            }
        });
        // True is returned before the background task has run; the consumer is never called.
        return true;
    }
}
