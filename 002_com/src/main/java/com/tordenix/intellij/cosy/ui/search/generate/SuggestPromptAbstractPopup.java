package com.tordenix.intellij.cosy.ui.search.generate;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.popup.AbstractPopup;

import java.awt.Component;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The popup that holds SuggestPromptPopupPanel's list. Opened from the context panel it takes the
 * focus, so that its search field (added under the list by the panel) can be typed into; opened
 * from the input it leaves the focus in the input. It closes on a click outside or when the IDE
 * window loses focus.
 */
public class SuggestPromptAbstractPopup extends AbstractPopup {
    private final JBTextField searchField = new JBTextField();

    public SuggestPromptAbstractPopup(JComponent content, Project project, boolean focusable) {
        init(project, content, null, focusable, focusable, false, null, false, null, null,
                true, Collections.emptySet(), false, null, null, null,
                true, null, true, false, false, null, 0f, null, true,
                false, new Component[0], null, SwingConstants.LEFT, false,
                Collections.emptyList(), null, null, false, false,
                false, null, false, null);
    }

    public JBTextField getSearchField() {
        return searchField;
    }
}
