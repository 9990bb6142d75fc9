// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** The new-file dialog's content: its title and the kinds (templates) offered. */
public class CreateFileFromTemplateDialog {
    private CreateFileFromTemplateDialog() {
    }

    public static class Builder {
        String title = "New File";
        final List<String> kinds = new ArrayList<>();
        final List<String> templates = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addKind(String kind, Icon icon, String templateName) {
            kinds.add(kind);
            templates.add(templateName);
            return this;
        }
    }
}
