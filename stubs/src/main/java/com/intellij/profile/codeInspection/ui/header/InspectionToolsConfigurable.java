// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.profile.codeInspection.ui.header;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The inspections settings page; the stand-in host keeps no inspection settings, so the page is empty. */
public class InspectionToolsConfigurable implements Configurable {
    @Override
    public String getDisplayName() {
        return "Inspections";
    }

    @Override
    public JComponent createComponent() {
        return new JPanel();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }
}
