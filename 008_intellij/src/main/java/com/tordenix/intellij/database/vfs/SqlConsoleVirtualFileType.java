/*
 * Defines the file type for console files, tied to the RDS_SQL language, and
 * SqlConsoleFileTypeFactory registers its INSTANCE. Because isMyFileType matches any
 * SqlConsoleVirtualFile, console files get this type whatever their name, so the extension matters
 * only for that registration.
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

public class SqlConsoleVirtualFileType extends LanguageFileType implements FileTypeIdentifiableByVirtualFile
{
    /**
     * The second argument becomes the default extension and holds the same string that getName
     * returns, while the third becomes the description.
     */
    public static SqlConsoleVirtualFileType INSTANCE = new SqlConsoleVirtualFileType(SqlLanguage.INSTANCE, "RDS-SQL", "RDS-SQL-FILE");
    private String extension;
    private String description;

    public SqlConsoleVirtualFileType(@NotNull Language language, String extension, String description)
    {
        super(language);
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean isMyFileType(@NotNull VirtualFile file)
    {
        return file instanceof SqlConsoleVirtualFile;
    }

    @NotNull
    @Override
    public String getName()
    {
        return "RDS-SQL";
    }

    @NotNull
    @Override
    public String getDescription()
    {
        return this.description;
    }

    @NotNull
    @Override
    public String getDefaultExtension()
    {
        return this.extension;
    }

    @Nullable
    @Override
    public Icon getIcon()
    {
        // Loads the icon from the classpath on every call and builds a new ImageIcon each time.
        return new ImageIcon(SqlConsoleVirtualFileType.class.getResource("/icons/rds.png"));
    }
}
