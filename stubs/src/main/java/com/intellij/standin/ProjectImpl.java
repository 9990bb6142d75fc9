// Stand-in for the IDE platform (IntelliJ Platform API): the host's project, a folder on disk.
package com.intellij.standin;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A project over a folder; its states are saved under the config path, in a folder named after it. */
public final class ProjectImpl extends ComponentContainer implements Project {
    private final Path folder;
    private volatile boolean open;

    ProjectImpl(ApplicationImpl app, Path folder) {
        super(app.plugins(), "project", app.bus);
        this.folder = folder;
    }

    /** Opening a folder makes its project file (.idea/misc.xml) where it has none, as the IDE does for a plain folder. */
    void setOpen(boolean open) {
        this.open = open;
        if (!open || folder == null || Files.exists(Path.of(getProjectFilePath()))) return;
        try {
            Files.createDirectories(folder.resolve(DIRECTORY_STORE_FOLDER));
            Files.writeString(Path.of(getProjectFilePath()), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project version=\"4\"/>\n");
        } catch (IOException e) {
            Logger.getInstance(ProjectImpl.class).warn("cannot make the project file " + getProjectFilePath(), e);
        }
    }

    @Override
    protected Object[] injectables() {
        return new Object[]{this};
    }

    @Override
    protected Path stateFolder() {
        return Path.of(PathManager.getConfigPath(), "projects", getLocationHash());
    }

    @Override
    public String getName() {
        return folder == null ? "Default" : String.valueOf(folder.getFileName());
    }

    @Override
    public String getBasePath() {
        return folder == null ? null : folder.toString().replace('\\', '/');
    }

    @Override
    public String getLocationHash() {
        return folder == null ? "default" : getName() + "." + Integer.toHexString(getBasePath().hashCode());
    }

    @Override
    public String getPresentableUrl() {
        return getBasePath();
    }

    @Override
    public String getProjectFilePath() {
        return folder == null ? null : getBasePath() + "/" + DIRECTORY_STORE_FOLDER + "/misc.xml";
    }

    @Override
    public boolean isOpen() {
        return open && !isDisposed();
    }

    @Override
    public boolean isDefault() {
        return folder == null;
    }

    @Override
    public boolean isInitialized() {
        return open;
    }

    @Override
    public String toString() {
        return "Project(" + getName() + ")";
    }
}
