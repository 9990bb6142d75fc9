// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;

import javax.swing.JComponent;

public interface ContentFactory {
    ContentFactory INSTANCE = new ContentFactory() {
    };

    static ContentFactory getInstance() {
        return INSTANCE;
    }

    default Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new ContentImpl(component, displayName, isLockable);
    }

    final class SERVICE {
        private SERVICE() {
        }

        public static ContentFactory getInstance() {
            return INSTANCE;
        }
    }
}
