// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.breadcrumbs;

import javax.swing.Icon;
import java.util.List;

/** One step of a breadcrumbs path. */
public interface Crumb {
    Icon getIcon();

    String getText();

    String getTooltip();

    class Impl implements Crumb {
        private final Icon icon;
        private final String text;
        private final String tooltip;

        public Impl(Icon icon, String text, String tooltip, List<?> actions) {
            this.icon = icon;
            this.text = text;
            this.tooltip = tooltip;
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getTooltip() {
            return tooltip;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
