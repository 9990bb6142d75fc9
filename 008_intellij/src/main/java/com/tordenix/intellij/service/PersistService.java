/*
 * Opens the toolkit's SQLite database in a folder under the user's home directory and builds the
 * host, command, tag and profile services on it. The constructor finds or creates the folder and
 * the database file, checks that the file is writable, and creates the tables through
 * SqliteInitializationUtils. Only after that does it build the four services, all on the same JDBC
 * URL; the getters just return them.
 */
package com.tordenix.intellij.service;

import com.tordenix.commons.db.SqliteInitializationUtils;
import com.tordenix.commons.host.service.CommandService;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.ProfileService;
import com.tordenix.commons.host.service.TagService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistService {

    private static Logger logger = LogManager.getLogger(PersistService.class);
    private static final String JDBC_SQLITE = "jdbc:sqlite:";
    private static final String FOLDER_NAME = ".alibabacloudidea";

    private static final String FILE_NAME = "toolkit.db";

    private static final String READ_ME_FILE_NAME = "README.txt";

    private CommandService commandService;

    private TagService tagService;

    private HostService hostService;

    private ProfileService profileService;

    public PersistService() throws IOException {
        File userHome = FileUtils.getUserDirectory();

        // Finds the folder by listing the home directory with a filter, so only a directory with
        // exactly that name matches.
        File[] folders = userHome.listFiles(pathname -> FOLDER_NAME.equals(pathname.getName()) && pathname.isDirectory());
        // listFiles returns null, not an empty array, when the home path is not a readable
        // directory or an I/O error occurs.
        if (folders == null) {
            throw new IOException("can not find user home folder");
        }
        File folder;
        if (folders.length == 0) {
            folder = new File(userHome, FOLDER_NAME);
            // mkdir creates only this last folder level and returns false when it cannot.
            boolean result = folder.mkdir();
            if (!result) {
                throw new IOException("can not create db folder");
            }
        } else {
            folder = folders[0];
        }

        File[] files = folder.listFiles(file -> FILE_NAME.equals(file.getName()));
        if (files == null) {
            throw new IOException("can not find db folder");
        }
        File dbFile;
        if (files.length == 0) {
            dbFile = new File(folder, FILE_NAME);
            // createNewFile returns false when the file already exists or cannot be made, and both
            // cases end in an IOException.
            boolean result = dbFile.createNewFile();

            if (!result) {
                throw new IOException("can not create db file");
            }
        } else {
            dbFile = files[0];
        }
        if (!dbFile.canWrite()) {
            throw new IOException("can not write to db file");
        }

        // The URL is the prefix followed by the absolute path; for example,
        // /home/u/.alibabacloudidea/toolkit.db gives
        // jdbc:sqlite:/home/u/.alibabacloudidea/toolkit.db.
        String jdbc = JDBC_SQLITE + dbFile.getAbsolutePath();
        try {
            SqliteInitializationUtils.initDB(jdbc);
        } catch (SQLException e) {
            logger.error("failed to create database tables", e);
            // A table setup failure is logged and rethrown unchecked, so construction fails and no
            // service is built.
            throw new RuntimeException("failed to create database tables", e);
        }

        // Each service receives only the JDBC URL string.
        hostService = new HostService(jdbc);
        commandService = new CommandService(jdbc);
        tagService = new TagService(jdbc);
        profileService = new ProfileService(jdbc);

    }

    public CommandService getCommandService() {
        return commandService;
    }

    public TagService getTagService() {
        return tagService;
    }

    public HostService getHostService() {
        return hostService;
    }

    public ProfileService getProfileService() {
        return profileService;
    }
}
