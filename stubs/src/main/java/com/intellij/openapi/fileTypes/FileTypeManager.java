// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.util.io.ByteSequence;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.standin.ApplicationImpl;
import com.intellij.standin.ComponentContainer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File types by extension: plain text, the types that plugin.xml registers (fileType, fileTypeFactory) and the
 * registered detectors, which look at a file's first characters.
 */
public abstract class FileTypeManager extends FileTypeRegistry {
    private static final ExtensionPointName<FileTypeDetector> DETECTORS = ExtensionPointName.create("com.intellij.fileTypeDetector");
    private static FileTypeManager instance;

    public static synchronized FileTypeManager getInstance() {
        // The manager is created on the first call and kept in this static field for the rest of
        // the process, whereas the IDE takes it from the application's services.
        if (instance == null) instance = new Impl();
        return instance;
    }

    private static final class Impl extends FileTypeManager {
        private final Map<String, FileType> byExtension = new LinkedHashMap<>();
        private final Map<String, FileType> byFileName = new LinkedHashMap<>();
        private final List<FileType> types = new ArrayList<>();
        private boolean loaded;

        private synchronized void load() {
            if (loaded) return;
            // The flag makes the tables fill only once, on the first lookup, so file types that
            // plugins or factories add later are never picked up; the IDE updates its tables when
            // plugins load.
            loaded = true;
            register(PlainTextFileType.INSTANCE, "txt");
            if (!(ApplicationManager.getApplication() instanceof ApplicationImpl)) return;
            ApplicationImpl app = (ApplicationImpl) ApplicationManager.getApplication();
            for (var e : app.plugins().extensions("com.intellij.fileType")) {
                try {
                    Class<?> cl = ComponentContainer.load(e.attr("implementationClass"));
                    String field = e.attr("fieldName");
                    FileType type = (FileType) (field != null ? cl.getField(field).get(null) : cl.getDeclaredConstructor().newInstance());
                    register(type, e.attr("extensions"));
                    if (e.attr("fileNames") != null) {
                        for (String n : e.attr("fileNames").split(";")) byFileName.put(n.trim(), type);
                    }
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    com.intellij.openapi.diagnostic.Logger.getInstance(FileTypeManager.class).warn("cannot register file type " + e.attr("name"), ex);
                }
            }
            for (Object f : app.getExtensions(FileTypeFactory.FILE_TYPE_FACTORY_EP.getName())) {
                ((FileTypeFactory) f).createFileTypes(this::register);
            }
        }

        private synchronized void register(FileType type, String extensions) {
            if (!types.contains(type)) types.add(type);
            if (extensions == null) return;
            for (String ext : extensions.split(";")) {
                if (!ext.isBlank()) byExtension.putIfAbsent(ext.trim().toLowerCase(Locale.ROOT), type);
            }
        }

        @Override
        public synchronized FileType getFileTypeByFileName(String fileName) {
            load();
            FileType named = byFileName.get(fileName);
            if (named != null) return named;
            int dot = fileName.lastIndexOf('.');
            return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
        }

        @Override
        public synchronized FileType getFileTypeByExtension(String extension) {
            load();
            return byExtension.getOrDefault(extension.toLowerCase(Locale.ROOT), UnknownFileType.INSTANCE);
        }

        @Override
        public FileType getFileTypeByFile(VirtualFile file) {
            load();
            for (FileType type : getRegisteredFileTypes()) {
                if (type instanceof FileTypeIdentifiableByVirtualFile && ((FileTypeIdentifiableByVirtualFile) type).isMyFileType(file)) return type;
            }
            if (!file.isDirectory() && file.isValid()) {
                List<FileTypeDetector> detectors = ApplicationManager.getApplication() == null ? List.of() : DETECTORS.getExtensionList();
                if (!detectors.isEmpty()) {
                    // This stub always reads the first 1024 bytes and ignores each detector's
                    // getDesiredContentPrefixLength, whereas the IDE reads as many bytes as the
                    // registered detectors ask for.
                    byte[] head = head(file);
                    String text = new String(head, StandardCharsets.UTF_8);
                    ByteSequence bytes = new ByteSequence() {
                        @Override
                        public int length() {
                            return head.length;
                        }

                        @Override
                        public byte byteAt(int i) {
                            return head[i];
                        }

                        @Override
                        public byte[] toBytes() {
                            return head.clone();
                        }
                    };
                    for (FileTypeDetector d : detectors) {
                        FileType type = d.detect(file, bytes, text.indexOf('\0') >= 0 ? null : text);
                        if (type != null) return type;
                    }
                }
            }
            FileType byName = getFileTypeByFileName(file.getName());
            // an unknown extension with text in it (no NUL byte) is plain text, as the IDE detects it by content
            if (byName == UnknownFileType.INSTANCE && !file.isDirectory() && file.isValid()) {
                byte[] head = head(file);
                for (byte b : head) if (b == 0) return byName;
                return PlainTextFileType.INSTANCE;
            }
            return byName;
        }

        private static byte[] head(VirtualFile file) {
            try (InputStream in = file.getInputStream()) {
                return in.readNBytes(1024);
            } catch (IOException e) {
                return new byte[0];
            }
        }

        @Override
        public synchronized FileType[] getRegisteredFileTypes() {
            load();
            return types.toArray(FileType.EMPTY_ARRAY);
        }
    }
}
