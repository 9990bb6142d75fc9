// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

/** A settings page: the host shows it in its settings dialog, resets it on open and applies it on OK or Apply. */
public interface Configurable extends UnnamedConfigurable {
    String getDisplayName();

    default String getHelpTopic() {
        return null;
    }

    default javax.swing.JComponent getPreferredFocusedComponent() {
        return null;
    }

    /** A page with child pages: the host's settings dialog lists them under it. */
    interface Composite {
        Configurable[] getConfigurables();
    }
}
