/*
 * Defines the file type for SQL console files and ties them to SqlLanguage, so those files get
 * that language's support. Files are matched by their class, not by their extension: isMyFileType
 * accepts only SqlConsoleVirtualFile instances. A single shared INSTANCE supplies the extension
 * and description that the getters return.
 */
package com.tordenix.intellij.database.vfs;

import com.tordenix.intellij.database.lan.SqlLanguage;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlConsoleVirtualFileType extends LanguageFileType implements FileTypeIdentifiableByVirtualFile {


    /**
     * The extension and description given here are what getDefaultExtension and getDescription
     * report for console files.
     */
    public static SqlConsoleVirtualFileType INSTANCE = new SqlConsoleVirtualFileType(SqlLanguage.INSTANCE, "RDS-SQL", "RDS-SQL-FILE");

    private String extension;

    private String description;

    public SqlConsoleVirtualFileType(@NotNull Language language, String extension, String description) {
        super(language);
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean isMyFileType(@NotNull VirtualFile file) {
        return file instanceof SqlConsoleVirtualFile;
    }

    @NotNull
    @Override
    public String getName() {
        // The name is a fixed string that ignores the constructor arguments, so any second
        // instance would report the same name.
        return "RDS-SQL";
    }

    @NotNull
    @Override
    public String getDescription() {
        return description;
    }

    @NotNull
    @Override
    public String getDefaultExtension() {
        return extension;
    }


    @Nullable
    @Override
    public Icon getIcon() {
        // Looks up the classpath image each time it is called, creating a new ImageIcon on every
        // call.
        return new ImageIcon(SqlConsoleVirtualFileType.class.getResource("/icons/rds.png"));
    }
}
