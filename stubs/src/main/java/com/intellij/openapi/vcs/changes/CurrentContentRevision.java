// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The file as it is on disk now. */
public class CurrentContentRevision implements ContentRevision {
    private final FilePath file;

    protected CurrentContentRevision(FilePath file) {
        this.file = file;
    }

    public static ContentRevision create(FilePath file) {
        return new CurrentContentRevision(file);
    }

    @Override
    public String getContent() throws VcsException {
        try {
            Path path = Path.of(file.getPath());
            // Reads the saved bytes as UTF-8, unlike the platform, which returns the open
            // document's text, unsaved edits included.
            return Files.isRegularFile(path) ? Files.readString(path, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new VcsException(e);
        }
    }

    @Override
    public FilePath getFile() {
        return file;
    }

    @Override
    public VcsRevisionNumber getRevisionNumber() {
        return VcsRevisionNumber.NULL;
    }
}
