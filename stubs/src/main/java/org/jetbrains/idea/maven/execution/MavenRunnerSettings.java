// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.execution;

/** How Maven runs: with which JRE and VM options. */
public class MavenRunnerSettings {
    private String vmOptions = "";

    public String getVmOptions() {
        return vmOptions;
    }

    public void setVmOptions(String vmOptions) {
        this.vmOptions = vmOptions;
    }
}
