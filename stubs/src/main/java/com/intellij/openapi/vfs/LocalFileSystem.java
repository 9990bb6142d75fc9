// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files of this machine: each VirtualFile is a java.io.File, one instance a path, always read from disk. Changes
 * made through it are published on {@link VirtualFileManager#VFS_CHANGES}.
 */
public class LocalFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "file";
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();
    private final Map<String, IoFile> files = new ConcurrentHashMap<>();

    protected LocalFileSystem() {
    }

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public String getProtocol() {
        return PROTOCOL;
    }

    @Override
    public VirtualFile findFileByPath(String path) {
        if (path == null || path.isEmpty()) return null;
        if (path.startsWith(PROTOCOL + "://")) path = path.substring(PROTOCOL.length() + 3);
        File file = new File(path);
        return file.exists() ? file(file) : null;
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
        // No refresh happens here; the platform syncs its cached view with the disk first, a cache
        // this stub does not keep.
        return findFileByPath(path);
    }

    public VirtualFile findFileByIoFile(File file) {
        return file == null ? null : findFileByPath(file.getPath());
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }

    public VirtualFile refreshAndFindFileByNioFile(Path path) {
        return path == null ? null : findFileByPath(path.toString());
    }

    /** Files are read from disk each time, so a refresh only runs what follows it. */
    public void refresh(boolean asynchronous) {
    }

    /**
     * Runs onFinish at once on the calling thread and refreshes nothing; the platform refreshes
     * the files first and, when async, calls onFinish later.
     */
    public void refreshFiles(Collection<? extends VirtualFile> files, boolean async, boolean recursive, Runnable onFinish) {
        if (onFinish != null) onFinish.run();
    }

    public void deleteFile(Object requestor, VirtualFile file) throws IOException {
        file.delete(requestor);
    }

    public void renameFile(Object requestor, VirtualFile file, String newName) throws IOException {
        file.rename(requestor, newName);
    }

    IoFile file(File file) {
        String path = file.getAbsoluteFile().toPath().normalize().toString().replace(File.separatorChar, '/');
        return files.computeIfAbsent(path, IoFile::new);
    }

    static void publish(boolean before, VFileEvent event) {
        if (ApplicationManager.getApplication() == null) return;
        var publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES);
        if (before) publisher.before(List.of(event));
        else publisher.after(List.of(event));
    }

    private final class IoFile extends VirtualFile {
        private volatile String path;

        IoFile(String path) {
            this.path = path;
        }

        File io() {
            return new File(path);
        }

        @Override
        public String getName() {
            String name = io().getName();
            return name.isEmpty() ? path : name;
        }

        @Override
        public VirtualFileSystem getFileSystem() {
            return LocalFileSystem.this;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public boolean isWritable() {
            return io().canWrite();
        }

        @Override
        public void setWritable(boolean writable) throws IOException {
            if (!io().setWritable(writable)) throw new IOException("cannot change " + path);
        }

        @Override
        public boolean isDirectory() {
            return io().isDirectory();
        }

        @Override
        public boolean isValid() {
            return io().exists();
        }

        @Override
        public VirtualFile getParent() {
            File parent = io().getParentFile();
            return parent == null ? null : file(parent);
        }

        @Override
        public VirtualFile[] getChildren() {
            File[] children = io().listFiles();
            if (children == null) return EMPTY_ARRAY;
            Arrays.sort(children);
            return Arrays.stream(children).map(LocalFileSystem.this::file).toArray(VirtualFile[]::new);
        }

        @Override
        public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
            return new ByteArrayOutputStream() {
                @Override
                public void close() throws IOException {
                    boolean existed = io().exists();
                    Files.write(io().toPath(), toByteArray());
                    // Only an after event is published, and nothing reaches disk before close; the
                    // platform also sends a before event for a content change.
                    publish(false, existed ? new VFileContentChangeEvent(requestor, IoFile.this, -1, -1, false)
                            : new VFileCreateEvent(requestor, getParent(), getName(), false, false));
                }
            };
        }

        @Override
        public byte[] contentsToByteArray() throws IOException {
            return Files.readAllBytes(io().toPath());
        }

        @Override
        public long getTimeStamp() {
            return io().lastModified();
        }

        @Override
        public long getLength() {
            return io().length();
        }

        @Override
        public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
            if (postRunnable != null) postRunnable.run();
        }

        @Override
        public VirtualFile createChildData(Object requestor, String name) throws IOException {
            File child = new File(io(), name);
            if (!child.createNewFile()) throw new IOException("file exists: " + child);
            // Only an after event goes out here and in rename and move, where the platform
            // publishes a before event as well.
            publish(false, new VFileCreateEvent(requestor, this, name, false, false));
            return file(child);
        }

        @Override
        public void delete(Object requestor) throws IOException {
            VFileDeleteEvent event = new VFileDeleteEvent(requestor, this, false);
            publish(true, event);
            try (var walk = Files.walk(io().toPath())) {
                for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(p);
            }
            publish(false, event);
        }

        @Override
        public void rename(Object requestor, String newName) throws IOException {
            String oldName = getName();
            moveTo(new File(io().getParentFile(), newName));
            publish(false, new VFilePropertyChangeEvent(requestor, this, PROP_NAME, oldName, newName, false));
        }

        @Override
        public void move(Object requestor, VirtualFile newParent) throws IOException {
            VirtualFile oldParent = getParent();
            moveTo(new File(newParent.getPath(), getName()));
            publish(false, new VFileMoveEvent(requestor, this, oldParent, newParent));
        }

        private void moveTo(File target) throws IOException {
            Files.move(io().toPath(), target.toPath());
            files.remove(path);
            path = target.getAbsolutePath().replace(File.separatorChar, '/');
            files.put(path, this);
        }
    }
}
