// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/** Scratch files: those of a root type lie in the folder named by its id under the scratch root (scratches in the config folder). */
public final class ScratchFileService {
    private static final ScratchFileService INSTANCE = new ScratchFileService();

    private ScratchFileService() {
    }

    public static ScratchFileService getInstance() {
        return INSTANCE;
    }

    /** The root type whose folder holds the file (the deepest one), or null when it is no scratch file. */
    public RootType getRootType(VirtualFile file) {
        if (file == null) return null;
        Path path = Path.of(file.getPath()).normalize();
        RootType found = null;
        for (RootType type : RootType.ALL) {
            Path folder = Path.of(PathManager.getConfigPath(), "scratches", type.getId()).normalize();
            if (path.startsWith(folder) && (found == null || type.getId().length() > found.getId().length())) found = type;
        }
        return found;
    }
}
