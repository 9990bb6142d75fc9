/*
 * Finds or creates a SQLite database file in a fixed folder under the user's home directory,
 * creates its tables, and builds the host, command, tag, profile and Docker registry services on
 * the resulting JDBC URL. The constructor does all of this, so the getters return ready services
 * once construction succeeds. A file-system problem surfaces as IOException. A table-creation
 * failure is logged and rethrown unchecked.
 */
package com.tordenix.intellij.service;

import com.tordenix.commons.db.SqliteInitializationUtils;
import com.tordenix.commons.host.service.CommandService;
import com.tordenix.commons.host.service.DockerRegistryService;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.ProfileService;
import com.tordenix.commons.host.service.TagService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistService  {

    private static Logger logger = LogManager.getLogger(PersistService.class);
    private static final String JDBC_SQLITE = "jdbc:sqlite:";
    private static final String FOLDER_NAME = ".alibabacloudidea";
    private static final String FILE_NAME = "toolkit.db";
    private static final String READ_ME_FILE_NAME = "README.txt";
    private CommandService commandService;
    private TagService tagService;
    private HostService hostService;
    private ProfileService profileService;
    private DockerRegistryService dockerRegistryService;
    private final String dbUrl;

    public PersistService() throws IOException {
        File home = FileUtils.getUserDirectory();
        // The filter keeps only a directory with the exact folder name, so the array holds zero or
        // one entry. Null means the home folder could not be listed.
        File[] dirs = home.listFiles(entry -> FOLDER_NAME.equals(entry.getName()) && entry.isDirectory());
        if(dirs == null) {
            throw new IOException("can not find user home folder");
        }
        File dir;
        // If the folder is absent it is created here; mkdir returning false aborts construction.
        if(dirs.length == 0) {
            dir = new File(home, FOLDER_NAME);
            if(!dir.mkdir()) {
                throw new IOException("can not create db folder");
            }
        } else {
            dir = dirs[0];
        }
        // This uses the same lookup pattern as the folder. With no match, an empty file is created
        // and SQLite fills it during initDB below.
        File[] dbFiles = dir.listFiles(file -> FILE_NAME.equals(file.getName()));
        if(dbFiles == null) {
            throw new IOException("can not find db folder");
        }
        File dbFile;
        if(dbFiles.length == 0) {
            dbFile = new File(dir, FILE_NAME);
            if(!dbFile.createNewFile()) {
                throw new IOException("can not create db file");
            }
        } else {
            dbFile = dbFiles[0];
        }
        // This is checked before the path reaches SQLite, so an unwritable file is reported as
        // IOException.
        if(!dbFile.canWrite()) {
            throw new IOException("can not write to db file");
        }

        // For example, a home of /home/u gives jdbc:sqlite:/home/u/.alibabacloudidea/toolkit.db.
        String url = JDBC_SQLITE + dbFile.getAbsolutePath();

        try {
            SqliteInitializationUtils.initDB(url);
        } catch (SQLException e) {
            logger.error("failed to create database tables", e);
            throw new RuntimeException("failed to create database tables", e);
        }
        // The URL is assigned only after the tables exist, so an instance that finished
        // constructing always has an initialized database.
        dbUrl = url;

        // Every service receives the same URL and therefore shares one database file.
        hostService = new HostService(url);
        commandService = new CommandService(url);
        tagService = new TagService(url);
        profileService = new ProfileService(url);
        dockerRegistryService = new DockerRegistryService(url);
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

    public DockerRegistryService getDockerRegistryService() {
        return dockerRegistryService;
    }

    public String getDbUrl() {
        return dbUrl;
    }


}
