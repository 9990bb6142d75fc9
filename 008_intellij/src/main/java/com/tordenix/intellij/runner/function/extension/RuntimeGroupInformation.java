package com.tordenix.intellij.runner.function.extension;

import com.tordenix.commons.fc.Runtime;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkType;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface RuntimeGroupInformation {
    Logger logger = LogManager.getLogger(RuntimeGroupInformation.class);

    /**
     * In case one {@link RuntimeGroup} can contain multiple {@link Runtime}<br>
     * For example, Java Runtime Group: several Java versions
     */
    Set<Runtime> runtimeSet();

    /**
     * In case one {@link RuntimeGroup} can contains multiple module/project public type id<br/>
     * For example, Java RuntimeGroup: JAVA_MODULE, JAVA_PROJECT
     */
    Set<String> languageIdSet();

    /**
     * Returns only the extensions registered under EP_NAME whose key matches the given group; a
     * new accessor object is created on every call.
     */
    static List<RuntimeGroupInformation> getInstances(RuntimeGroup idsToFind) {
        final RuntimeGroupExtensionPointObject<RuntimeGroupInformation> epo = new RuntimeGroupExtensionPointObject<>(
                ExtensionPointName.create(RuntimeGroup.EP_NAME)
        );

        return epo.getInstances(idsToFind);
    }

    /**
     * Gives the groups that have at least one registered extension, using the same extension point
     * as getInstances.
     */
    static Set<RuntimeGroup> getSupportableRuntime() {
        final RuntimeGroupExtensionPointObject<RuntimeGroupInformation> epo = new RuntimeGroupExtensionPointObject<>(
                ExtensionPointName.create(RuntimeGroup.EP_NAME)
        );

        return epo.supportedRuntimeGroups();
    }

    /**
     * Determine which {@link Runtime} to use for the given project
     */
    Runtime determineRuntime(Project project);

    /**
     * Same as the project variant, but resolved from the module's own settings.
     */
    Runtime determineRuntime(Module module);

    ModuleType<?> getModuleType();

    SdkType getIdeSdkType();
}
