// Stand-in for the IDE platform (IntelliJ Platform API): the host's run configurations of a project.
package com.intellij.standin;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemBeforeRunTask;
import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTasksProvider;
import org.jetbrains.plugins.gradle.execution.GradleBeforeRunTaskProvider;
import org.jetbrains.plugins.gradle.util.GradleConstants;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The project's run configurations: each saved as its type and factory ids, its name, the element its
 * writeExternal fills and its before-run tasks (Maven's and Gradle's, each an element with its provider's name); read
 * back through the registered configurationType's factory and readExternal.
 */
@State(name = "RunManager", storages = @Storage("workspace.xml"))
public final class RunManagerImpl extends RunManagerEx implements PersistentStateComponent<RunManagerImpl.Saved> {
    private static final Logger LOG = Logger.getInstance(RunManagerImpl.class);
    private static final ExtensionPointName<ConfigurationType> TYPES = ExtensionPointName.create("com.intellij.configurationType");

    public static final class Saved {
        public List<Entry> configurations = new ArrayList<>();
        public String selected;
    }

    public static final class Entry {
        public String type;
        public String factory;
        public String name;
        public String xml;
        public String beforeRun;
    }

    private static final class Settings implements RunnerAndConfigurationSettings {
        private final RunConfiguration configuration;
        private final ConfigurationFactory factory;
        private boolean temporary;

        Settings(RunConfiguration configuration, ConfigurationFactory factory) {
            this.configuration = configuration;
            this.factory = factory;
        }

        @Override
        public RunConfiguration getConfiguration() {
            return configuration;
        }

        @Override
        public ConfigurationFactory getFactory() {
            return factory;
        }

        @Override
        public boolean isTemporary() {
            return temporary;
        }

        @Override
        public void setTemporary(boolean temporary) {
            this.temporary = temporary;
        }
    }

    private final Project project;
    private final List<RunnerAndConfigurationSettings> all = new ArrayList<>();
    private RunnerAndConfigurationSettings selected;

    public RunManagerImpl(Project project) {
        this.project = project;
    }

    @Override
    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        // A fresh template is created on every call here, so no stored template settings are
        // carried over, whereas the platform starts from the template it keeps for the factory.
        return new Settings(factory.createConfiguration(name, factory.createTemplateConfiguration(project)), factory);
    }

    @Override
    public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) {
        return new Settings(configuration, factory);
    }

    @Override
    public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
        if (!all.contains(settings)) all.add(settings);
    }

    @Override
    public synchronized void removeConfiguration(RunnerAndConfigurationSettings settings) {
        all.remove(settings);
        if (selected == settings) selected = null;
    }

    @Override
    public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() {
        return selected;
    }

    @Override
    public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        selected = settings;
    }

    @Override
    public synchronized List<RunnerAndConfigurationSettings> getAllSettings() {
        return new ArrayList<>(all);
    }

    @Override
    public synchronized List<RunConfiguration> getAllConfigurationsList() {
        List<RunConfiguration> list = new ArrayList<>();
        for (RunnerAndConfigurationSettings s : all) list.add(s.getConfiguration());
        return list;
    }

    @Override
    public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
        List<RunnerAndConfigurationSettings> list = new ArrayList<>();
        for (RunnerAndConfigurationSettings s : all) if (s.getType().getId().equals(type.getId())) list.add(s);
        return list;
    }

    @Override
    public synchronized RunnerAndConfigurationSettings findConfigurationByName(String name) {
        for (RunnerAndConfigurationSettings s : all) if (s.getName().equals(name)) return s;
        return null;
    }

    @Override
    public List<BeforeRunTask<?>> getBeforeRunTasks(RunConfiguration configuration) {
        return configuration.getBeforeRunTasks();
    }

    @Override
    public void setBeforeRunTasks(RunConfiguration configuration, List<BeforeRunTask<?>> tasks) {
        configuration.setBeforeRunTasks(tasks);
    }

    /**
     * The Run menu's part for a configuration type (the host's --run): a configuration made by the type's first
     * factory, its settings editor in a dialog, and on OK the configuration kept, selected and run by the type's
     * runner, with the Debug executor where only a debug runner takes it.
     */
    public static void run(Project project, String typeId) {
        ConfigurationType type = TYPES.getExtensionList().stream().filter(t -> t.getId().equals(typeId)).findFirst().orElse(null);
        if (type == null || type.getConfigurationFactories().length == 0) {
            LOG.warn("no run configuration type " + typeId + "; the types: " + TYPES.getExtensionList().stream().map(ConfigurationType::getId).toList());
            return;
        }
        RunManagerImpl manager = (RunManagerImpl) getInstance(project);
        ConfigurationFactory factory = type.getConfigurationFactories()[0];
        RunnerAndConfigurationSettings settings = manager.createConfiguration(factory.getName(), factory);
        Executor executor = ProgramRunnerUtil.getRunner(DefaultRunExecutor.EXECUTOR_ID, settings.getConfiguration()) == null
                && ProgramRunnerUtil.getRunner(DefaultDebugExecutor.EXECUTOR_ID, settings.getConfiguration()) != null
                ? DefaultDebugExecutor.getDebugExecutorInstance() : DefaultRunExecutor.getRunExecutorInstance();
        if (!RunDialog.editConfiguration(project, settings, executor.getId() + " " + type.getDisplayName(), executor)) {
            LOG.info("run of " + typeId + " cancelled");
            return;
        }
        manager.addConfiguration(settings);
        manager.setSelectedConfiguration(settings);
        LOG.info("running " + settings.getName() + " (" + typeId + ") with " + executor.getId());
        ProgramRunnerUtil.executeConfiguration(project, settings, executor);
    }

    @Override
    public synchronized Saved getState() {
        Saved saved = new Saved();
        for (RunnerAndConfigurationSettings s : all) {
            // Temporary configurations are left out of the saved state here, whereas the platform
            // also writes them to the workspace, marked as temporary.
            if (s.isTemporary()) continue;
            Entry e = new Entry();
            e.type = s.getType().getId();
            e.factory = s.getFactory().getId();
            e.name = s.getName();
            try {
                Element element = new Element("configuration");
                s.getConfiguration().writeExternal(element);
                e.xml = new XMLOutputter().outputString(element);
                Element tasks = new Element("method");
                for (BeforeRunTask<?> task : s.getConfiguration().getBeforeRunTasks()) {
                    Element option = new Element("option").setAttribute("name", task.getProviderId().toString())
                            .setAttribute("enabled", String.valueOf(task.isEnabled()));
                    task.writeExternal(option);
                    tasks.addContent(option);
                }
                e.beforeRun = new XMLOutputter().outputString(tasks);
            } catch (Exception ex) {
                LOG.warn("cannot save the run configuration " + e.name, ex);
            }
            saved.configurations.add(e);
        }
        saved.selected = selected == null ? null : selected.getName();
        return saved;
    }

    @Override
    public synchronized void loadState(Saved saved) {
        all.clear();
        for (Entry e : saved.configurations) {
            for (ConfigurationType type : TYPES.getExtensionList()) {
                // An entry whose type or factory is not registered is dropped here, whereas the
                // platform keeps such an entry as an unknown configuration so that it survives
                // until its type is available again.
                if (!type.getId().equals(e.type)) continue;
                for (ConfigurationFactory f : type.getConfigurationFactories()) {
                    if (!f.getId().equals(e.factory)) continue;
                    try {
                        RunnerAndConfigurationSettings s = createConfiguration(e.name, f);
                        if (e.xml != null) s.getConfiguration().readExternal(new SAXBuilder().build(new StringReader(e.xml)).getRootElement());
                        if (e.beforeRun != null) s.getConfiguration().setBeforeRunTasks(readTasks(e.beforeRun));
                        all.add(s);
                    } catch (Exception ex) {
                        LOG.warn("cannot read the run configuration " + e.name, ex);
                    }
                }
            }
        }
        selected = saved.selected == null ? null : findConfigurationByName(saved.selected);
    }

    private static List<BeforeRunTask<?>> readTasks(String xml) throws Exception {
        List<BeforeRunTask<?>> tasks = new ArrayList<>();
        for (Object child : new SAXBuilder().build(new StringReader(xml)).getRootElement().getChildren("option")) {
            Element option = (Element) child;
            String provider = option.getAttributeValue("name");
            // Only Maven's and Gradle's before-run tasks are rebuilt, and a task from any other
            // provider is skipped, whereas the platform asks the registered BeforeRunTaskProvider
            // for each task's provider id to create it.
            BeforeRunTask<?> task = MavenBeforeRunTasksProvider.ID.toString().equals(provider) ? new MavenBeforeRunTask()
                    : GradleBeforeRunTaskProvider.ID.toString().equals(provider)
                    ? new ExternalSystemBeforeRunTask(GradleBeforeRunTaskProvider.ID, GradleConstants.SYSTEM_ID) : null;
            if (task == null) continue;
            task.setEnabled(Boolean.parseBoolean(option.getAttributeValue("enabled")));
            task.readExternal(option);
            tasks.add(task);
        }
        return tasks;
    }
}
