/*
 * In-memory editor file that remembers the configuration node its text came from. The change
 * listener in the editor utilities reads that node back through getConfiguration. The file is made
 * writable at construction. The setContent, setWritable and getOutputStream overrides only pass
 * through to the light-file behaviour.
 */
package com.tordenix.intellij.project.microservice.edas.vfs;

import com.tordenix.intellij.project.microservice.edas.MicroConfigurationNode;
import com.intellij.lang.Language;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration Virtual File.
 *
 */
public class MicroConfigurationVirtualFile extends LightVirtualFile {

    /**
     * May be null, and can be replaced later through the setter. The change listener calls
     * getConfiguration and uses whatever is stored at the time of the edit.
     */
    private MicroConfigurationNode configuration;

    /**
     * @param name     name (with extension)
     * @param language language
     * @param text     text
     */
    public MicroConfigurationVirtualFile(MicroConfigurationNode configuration, @NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
        super(name, language, text);
        // writable true
        super.setWritable(true);
        this.configuration = configuration;
    }

    @Override
    public final void setContent(Object requestor, @NotNull CharSequence content, boolean fireEvent) {
        super.setContent(requestor, content, fireEvent);
    }


    @Override
    public void setWritable(boolean writable) {
        super.setWritable(writable);
    }

    @NotNull
    @Override
    public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        return super.getOutputStream(requestor, newModificationStamp, newTimeStamp);
    }

    public MicroConfigurationNode getConfiguration() {
        return configuration;
    }

    public void setConfiguration(MicroConfigurationNode configuration) {
        this.configuration = configuration;
    }
}
