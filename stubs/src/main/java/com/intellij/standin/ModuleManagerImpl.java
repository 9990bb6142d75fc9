// Stand-in for the IDE platform (IntelliJ Platform API): the host's modules, one for the project's folder.
package com.intellij.standin;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

public final class ModuleManagerImpl extends ModuleManager {
    private final Module module;

    public ModuleManagerImpl(Project project) {
        module = new ProjectModule(project);
    }

    @Override
    public Module[] getModules() {
        // The stub always reports exactly one module, named after the project; in the IDE the list
        // holds the modules the project actually configures, which may be none or several.
        return new Module[]{module};
    }

    @Override
    public Module findModuleByName(String name) {
        return module.getName().equals(name) ? module : null;
    }

    private static final class ProjectModule extends UserDataHolderBase implements Module {
        private final Project project;

        ProjectModule(Project project) {
            this.project = project;
        }

        @Override
        public String getName() {
            return project.getName();
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public String getModuleFilePath() {
            return project.getBasePath() + "/" + getName() + ".iml";
        }

        @Override
        public <T> T getService(Class<T> serviceClass) {
            return project.getService(serviceClass);
        }

        @Override
        public <T> T getComponent(Class<T> componentClass) {
            return project.getComponent(componentClass);
        }

        @Override
        public MessageBus getMessageBus() {
            return project.getMessageBus();
        }

        @Override
        public boolean isDisposed() {
            return project.isDisposed();
        }

        @Override
        public void dispose() {
        }

        @Override
        public String toString() {
            return "Module(" + getName() + ")";
        }
    }
}
