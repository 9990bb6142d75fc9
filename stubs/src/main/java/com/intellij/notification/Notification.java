// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** Shown by the host as a line in its log, and told on the Notifications topic. */
public class Notification {
    public static final com.intellij.openapi.actionSystem.DataKey<Notification> KEY = com.intellij.openapi.actionSystem.DataKey.create("Notification");
    private static final Logger LOG = Logger.getInstance("#notifications");
    private final String groupId;
    private String title;
    private String content;
    private final NotificationType type;
    private NotificationListener listener;
    private Icon icon;
    private String subtitle;
    private boolean expired;
    private final List<AnAction> actions = new ArrayList<>();

    public Notification(String groupId, String title, String content, NotificationType type) {
        this(groupId, title, content, type, null);
    }

    public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
        this.listener = listener;
    }

    public Notification(String groupId, Icon icon, String title, String subtitle, String content, NotificationType type, NotificationListener listener) {
        this(groupId, title, content, type, listener);
        this.icon = icon;
        this.subtitle = subtitle;
    }

    /**
     * The project argument is ignored here: the line goes to this logger (warn for ERROR, info
     * otherwise) and to the application message bus, whereas the platform hands it to its
     * notification UI.
     */
    public void notify(Project project) {
        String line = "[" + type + "] " + groupId + ": " + (title == null || title.isEmpty() ? "" : title + ": ") + content;
        if (type == NotificationType.ERROR) LOG.warn(line);
        else LOG.info(line);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public Notification setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public Notification setContent(String content) {
        this.content = content;
        return this;
    }

    public NotificationType getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }

    public Notification setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public NotificationListener getListener() {
        return listener;
    }

    public Notification setListener(NotificationListener listener) {
        this.listener = listener;
        return this;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public List<AnAction> getActions() {
        return actions;
    }

    /**
     * Only sets the flag in this stub, while the platform's expire also hides the balloon and runs
     * expiration handlers.
     */
    public void expire() {
        expired = true;
    }

    public boolean isExpired() {
        return expired;
    }

    public void hideBalloon() {
    }
}
