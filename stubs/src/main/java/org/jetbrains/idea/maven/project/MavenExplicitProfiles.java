// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.project;

import java.util.Collection;

/** The profiles of a Maven project that are switched on. */
public class MavenExplicitProfiles {
    private final Collection<String> enabledProfiles;

    public MavenExplicitProfiles(Collection<String> enabledProfiles) {
        this.enabledProfiles = enabledProfiles;
    }

    public Collection<String> getEnabledProfiles() {
        return enabledProfiles;
    }
}
