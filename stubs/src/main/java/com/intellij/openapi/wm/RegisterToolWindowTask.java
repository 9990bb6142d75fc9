// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import javax.swing.Icon;

public final class RegisterToolWindowTask {
    public final String id;
    public final ToolWindowAnchor anchor;
    public final Icon icon;
    public final boolean canCloseContent;
    public final ToolWindowFactory contentFactory;

    public RegisterToolWindowTask(String id, ToolWindowAnchor anchor, Icon icon, boolean canCloseContent, ToolWindowFactory contentFactory) {
        this.id = id;
        this.anchor = anchor;
        this.icon = icon;
        this.canCloseContent = canCloseContent;
        this.contentFactory = contentFactory;
    }

    public static RegisterToolWindowTask closable(String id, Icon icon, ToolWindowAnchor anchor) {
        return new RegisterToolWindowTask(id, anchor, icon, true, null);
    }

    public static RegisterToolWindowTask notClosable(String id, Icon icon, ToolWindowAnchor anchor) {
        return new RegisterToolWindowTask(id, anchor, icon, false, null);
    }
}
