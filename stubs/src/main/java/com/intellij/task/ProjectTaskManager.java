// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.task;

import com.intellij.openapi.compiler.CompilerPaths;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.jps.model.java.JavaSourceRootType;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Saves the open documents, then compiles Java files on a background thread with the JDK's compiler into the first module output folder, the modules' source roots as the source path. */
public class ProjectTaskManager {
    private static final Logger LOG = Logger.getInstance(ProjectTaskManager.class);
    private final Project project;

    private ProjectTaskManager(Project project) {
        this.project = project;
    }

    public static ProjectTaskManager getInstance(Project project) {
        // Each call makes a new instance, while the IDE keeps one per project as a service.
        return new ProjectTaskManager(project);
    }

    public interface Result {
        boolean hasErrors();

        boolean isAborted();
    }

    /** Compiles every Java file under the project's folder. */
    public Promise<Result> buildAllModules() {
        List<VirtualFile> files = new ArrayList<>();
        // Every .java file under the base folder is compiled in full, tests and non-source folders
        // included, while the IDE's buildAllModules builds the modules incrementally through its
        // build system.
        try (Stream<Path> walk = Files.walk(Path.of(project.getBasePath()))) {
            walk.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(p.toString());
                if (file != null) files.add(file);
            });
        } catch (IOException | RuntimeException e) {
            // an unreadable folder leaves nothing to compile
        }
        return compile(files.toArray(new VirtualFile[0]));
    }

    public Promise<Result> compile(VirtualFile... files) {
        AsyncPromise<Result> promise = new AsyncPromise<>();
        FileDocumentManager.getInstance().saveAllDocuments(); // as the IDE's build does: the files are compiled as edited
        new Thread(() -> {
            boolean errors;
            try {
                Module[] modules = ModuleManager.getInstance(project).getModules();
                List<String> sources = new ArrayList<>();
                for (Module module : modules) { // as the IDE's build does: the output folder made, the source roots the source path
                    String url = CompilerModuleExtension.getInstance(module).getCompilerOutputUrl();
                    if (url != null) Files.createDirectories(Path.of(url.substring(LocalFileSystem.PROTOCOL.length() + 3)));
                    for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
                        for (JavaSourceRootType type : List.of(JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE)) {
                            for (SourceFolder folder : entry.getSourceFolders(type)) sources.add(folder.getFile().getPath());
                        }
                    }
                }
                String[] outputs = CompilerPaths.getOutputPaths(modules);
                JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
                if (outputs.length == 0 || compiler == null) {
                    errors = true;
                } else {
                    // Unlike the IDE's build, annotation processing is off, classes go only to the
                    // first output folder, and only the output folders form the classpath, with no
                    // libraries.
                    List<String> args = new ArrayList<>(List.of("-proc:none", "-d", outputs[0], "-cp", String.join(java.io.File.pathSeparator, outputs)));
                    if (!sources.isEmpty()) args.addAll(List.of("-sourcepath", String.join(java.io.File.pathSeparator, sources)));
                    for (VirtualFile file : files) args.add(file.getPath());
                    ByteArrayOutputStream messages = new ByteArrayOutputStream();
                    errors = compiler.run(null, messages, messages, args.toArray(new String[0])) != 0;
                    if (messages.size() > 0) LOG.warn(messages.toString()); // javac's messages, in the host's log
                }
            } catch (IOException | RuntimeException e) {
                LOG.warn("compile: " + e);
                errors = true;
            }
            boolean hasErrors = errors;
            promise.setResult(new Result() {
                @Override
                public boolean hasErrors() {
                    return hasErrors;
                }

                // Never aborted here, while the IDE reports true when the build is cancelled.
                @Override
                public boolean isAborted() {
                    return false;
                }
            });
        }, "ProjectTaskManager.compile").start();
        return promise;
    }
}
