/*
 * Finds the directories where test sources can live for an IntelliJ module. It prefers the
 * module's own test source folders and falls back to the modules it depends on. Both public entry
 * points go through suitableTestSourceFolders, which walks every content entry of a module, keeps
 * only test source folders and drops folders marked as holding generated sources. A null argument
 * fails fast with an IllegalArgumentException naming the parameter and method.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.roots.JavaProjectRootsUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.java.JavaSourceRootType;

public class CreateServiceTestAction {

    static List<String> computeSuitableTestRootUrls(@NotNull Module module) {
        if (module == null) {
            $$$reportNull$$$0(0);
        }

        // Returns folder URLs, which exist even when the directory is not on disk, so
        // computeTestRoots can use a non-empty result as "the module declares its own test roots".
        return suitableTestSourceFolders(module).map(ContentFolder::getUrl).collect(Collectors.toList());
    }

    protected static List<VirtualFile> computeTestRoots(@NotNull Module mainModule) {
        if (mainModule == null) {
            $$$reportNull$$$0(1);
        }

        // The check is on URLs, not files: a module that declares test folders whose directories
        // are all missing yields an empty list here and never falls back to its dependencies.
        if (!computeSuitableTestRootUrls(mainModule).isEmpty()) {
            // Folders whose directory cannot be resolved give a null file and are dropped.
            return suitableTestSourceFolders(mainModule).map(ContentFolder::getFile).filter(Objects::nonNull).collect(Collectors.toList());
        } else {
            HashSet<Module> modules = new HashSet<>();
            // Fills the set with the modules mainModule depends on, whose test folders are then
            // gathered as a fallback.
            ModuleUtilCore.collectModulesDependsOn(mainModule, modules);
            return modules.stream().flatMap(CreateServiceTestAction::suitableTestSourceFolders).
                    map(ContentFolder::getFile).filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    private static Stream<SourceFolder> suitableTestSourceFolders(@NotNull Module module) {
        if (module == null) {
            $$$reportNull$$$0(2);
        }

        Predicate<SourceFolder> forGeneratedSources = JavaProjectRootsUtil::isForGeneratedSources;
        return Arrays.stream(ModuleRootManager.getInstance(module).getContentEntries())
                .flatMap(entry -> entry.getSourceFolders(JavaSourceRootType.TEST_SOURCE).stream())
                .filter(forGeneratedSources.negate());
    }

    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[3];
        // Index 1 maps to "mainModule" and every other index to "module", matching the parameter
        // names of the three checked methods.
        switch (index) {
            case 1:
                args[0] = "mainModule";
                break;
            default:
                args[0] = "module";
                break;
        }

        args[1] = "com/tordenix/intellij/runner/edas/serviceExam/CreateServiceTestAction";
        // Index 0 names computeSuitableTestRootUrls, 1 computeTestRoots and 2
        // suitableTestSourceFolders, e.g. "Argument for @NotNull parameter 'mainModule' of
        // …CreateServiceTestAction.computeTestRoots must not be null".
        switch (index) {
            case 1:
                args[2] = "computeTestRoots";
                break;
            case 2:
                args[2] = "suitableTestSourceFolders";
                break;
            default:
                args[2] = "computeSuitableTestRootUrls";
                break;
        }

        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
