// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface Notifications {
    Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class);

    default void notify(Notification notification) {
    }

    final class Bus {
        private Bus() {
        }

        public static void notify(Notification notification) {
            notification.notify(null);
        }

        public static void notify(Notification notification, Project project) {
            notification.notify(project);
        }
    }
}
