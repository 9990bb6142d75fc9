package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.intellij.openapi.project.Project;
import com.intellij.ui.popup.AbstractPopup;

import java.util.Collections;

import javax.swing.JComponent;

/**
 * The popup listing the choices of a test environment check item: it takes the focus, and a click
 * outside or a deactivated window closes it.
 */
public class CheckEnvSelectionPopup extends AbstractPopup {
    public CheckEnvSelectionPopup(JComponent content, Project project) {
        init(project, content, null, true, true, false, null, false, null, null, true,
                Collections.emptySet(), false, null, null, null, true, null, true, false, false, null, 1f,
                null, true, false, null, null, 0, false, Collections.emptyList(), content, null, false, false,
                false, null, false, null);
    }
}
