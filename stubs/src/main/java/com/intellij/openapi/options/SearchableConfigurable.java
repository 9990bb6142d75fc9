// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
    String getId();

    default Runnable enableSearch(String option) {
        return null;
    }

    /** A page with child pages; the host's settings dialog shows the page itself, its children under it. */
    interface Parent extends SearchableConfigurable, Composite {

        abstract class Abstract implements Parent {
            private Configurable[] configurables;

            protected abstract Configurable[] buildConfigurables();

            @Override
            public Configurable[] getConfigurables() {
                if (configurables == null) configurables = buildConfigurables();
                return configurables;
            }

            @Override
            public javax.swing.JComponent createComponent() {
                return null;
            }

            @Override
            public boolean isModified() {
                return false;
            }

            @Override
            public void apply() throws ConfigurationException {
            }
        }
    }
}
