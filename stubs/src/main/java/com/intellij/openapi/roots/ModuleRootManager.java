// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.java.JavaSourceRootType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A host module's one content root is its project's folder; its source roots are the Maven / Gradle ones found there. */
public class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        // This returns a new manager on each call, while the platform returns the module's single
        // shared instance.
        return new ModuleRootManager(module);
    }

    public VirtualFile[] getContentRoots() {
        // Every module's only root is its project folder, not the roots configured for it.
        VirtualFile dir = ProjectUtil.guessProjectDir(module.getProject());
        return dir == null ? new VirtualFile[0] : new VirtualFile[]{dir};
    }

    public ContentEntry[] getContentEntries() {
        VirtualFile[] roots = getContentRoots();
        ContentEntry[] entries = new ContentEntry[roots.length];
        for (int i = 0; i < roots.length; i++) {
            VirtualFile root = roots[i];
            entries[i] = new ContentEntry() {
                @Override
                public VirtualFile getFile() {
                    return root;
                }

                @Override
                public String getUrl() {
                    return root.getUrl();
                }

                @Override
                public List<SourceFolder> getSourceFolders(JavaSourceRootType type) {
                    // This finds at most one folder per type, by a fixed path rather than the
                    // configured roots.
                    VirtualFile folder = root.findFileByRelativePath(type.getConventionalPath());
                    if (folder == null || !folder.isDirectory()) return Collections.emptyList();
                    List<SourceFolder> list = new ArrayList<>();
                    list.add(new SourceFolder() {
                        @Override
                        public VirtualFile getFile() {
                            return folder;
                        }

                        @Override
                        public String getUrl() {
                            return folder.getUrl();
                        }
                    });
                    return list;
                }
            };
        }
        return entries;
    }

    /** The module builds with the project's SDK. */
    public Sdk getSdk() {
        return ProjectRootManager.getInstance(module.getProject()).getProjectSdk();
    }

    public OrderEnumerator orderEntries() {
        return new OrderEnumerator(Collections.singletonList(module));
    }
}
