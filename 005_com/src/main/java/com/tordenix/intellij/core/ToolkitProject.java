package com.tordenix.intellij.core;

import com.intellij.DynamicBundle;

/**
 * The toolkit's messages (messages/ToolkitProject.properties), as the update check shows and logs
 * them.
 */
public final class ToolkitProject extends DynamicBundle {
    private static final ToolkitProject INSTANCE = new ToolkitProject();

    private ToolkitProject() {
        super("messages.ToolkitProject");
    }

    public static String message(String key, Object... params) {
        return INSTANCE.getMessage(key, params);
    }
}
