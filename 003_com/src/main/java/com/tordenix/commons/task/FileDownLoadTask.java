/*
 * Copies a remote file or folder tree into a local folder over SFTP, opening a new file system for
 * the run and closing it at the end. run resolves the remote path against the host's root, and
 * download walks it, checking the indicator before each entry.
 */
package com.tordenix.commons.task;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a remote file or folder of a host over SFTP into a local folder.
 */
public class FileDownLoadTask {
    private final File folder;
    private final String remotePath;
    private final ILog log;
    private final Indicator indicator;
    private final HostSettings settings;

    public FileDownLoadTask(String folder, String remotePath, ILog log, Indicator indicator, HostSettings settings) {
        this(new File(folder), remotePath, log, indicator, settings);
    }

    public FileDownLoadTask(File folder, String remotePath, ILog log, Indicator indicator, HostSettings settings) {
        this.folder = folder;
        this.remotePath = remotePath;
        this.log = log;
        // A null indicator is replaced so download can check it without a null test.
        this.indicator = indicator == null ? Indicator.DEFAULT : indicator;
        this.settings = settings;
    }

    public void run() throws Exception {
        FileObject root = SshUtils.connectAndGetRootFileObject(settings);
        try {
            FileObject remote = root.resolveFile(remotePath);
            // The copy goes under the last part of the remote name: "/var/log/app" into "/tmp/dl"
            // becomes "/tmp/dl/app".
            download(remote, new File(folder, remote.getName().getBaseName()));
            log.info("download finished: " + remotePath);
        } finally {
            // Closing the file system through its own manager closes the SFTP connection SshUtils
            // opened for this run.
            root.getFileSystem().getFileSystemManager().closeFileSystem(root.getFileSystem());
        }
    }

    private void download(FileObject remote, File local) throws Exception {
        // Once cancelled, the walk stops before the next entry; files already copied stay.
        if (indicator.isCancelled()) {
            return;
        }
        if (remote.getType() == FileType.FOLDER) {
            local.mkdirs();
            for (FileObject child : remote.getChildren()) {
                download(child, new File(local, child.getName().getBaseName()));
            }
        } else {
            log.info("download " + remote.getName().getPath());
            try (InputStream in = remote.getContent().getInputStream()) {
                Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
