/*
 * Declares the multirun run configuration type, passing the display string as both its id and
 * display name, with a rerun icon and one registered factory.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.icons.AllIcons;

public class MultiRunConfigurationType extends ConfigurationTypeBase {
    public static final String DEFAULT_NAME = "Multirun Deployment";

    public static final String DISPLAY_NAME = "Cloud Toolkit Multirun";

    public static final String CONFIGURATION_ID = "ALIBABA_CLOUD_TOOLKIT_MULTI_RUN";

    private static final String DESCRIPTION = "Run multiple configurations";

    public MultiRunConfigurationType() {
        super(DISPLAY_NAME, DISPLAY_NAME, DESCRIPTION, AllIcons.Actions.Rerun);
        // Passing this lets the factory's templates report this type as their owner.
        addFactory(new MultiRunConfigurationFactory(this));
    }
}
