// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import java.awt.Color;

/** The version-control state of a file, with the colour files in that state are shown in. */
public final class FileStatus {
    public static final FileStatus ADDED = new FileStatus("ADDED", new Color(0x629755));
    public static final FileStatus MODIFIED = new FileStatus("MODIFIED", new Color(0x6897BB));
    public static final FileStatus DELETED = new FileStatus("DELETED", new Color(0x6C6C6C));

    private final String id;
    private final Color color;

    private FileStatus(String id, Color color) {
        this.id = id;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return id;
    }
}
