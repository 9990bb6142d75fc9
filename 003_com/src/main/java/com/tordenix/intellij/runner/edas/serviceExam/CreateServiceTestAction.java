/*
 * Finds the test source roots to use for a module: its own non-generated test source folders, or
 * those of the modules it depends on when it has none. computeTestRoots picks between the two by
 * asking computeSuitableTestRootUrls. Both build on suitableTestSourceFolders, which streams every
 * TEST_SOURCE folder of each content entry and drops folders for generated sources. Each method
 * checks its parameter and throws IllegalArgumentException through reportNullArgument when it is
 * null.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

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
    static List<String> computeSuitableTestRootUrls(@NotNull com.intellij.openapi.module.Module module) {
        if (module == null) {
            reportNullArgument(0);
        }
        // Returns URLs, so folders whose getFile would be null still count here.
        return suitableTestSourceFolders(module).map(ContentFolder::getUrl).collect(Collectors.toList());
    }


    protected static List<VirtualFile> computeTestRoots(@NotNull com.intellij.openapi.module.Module mainModule) {
        if (mainModule == null) {
            reportNullArgument(1);
        }
        // The choice is made by URL count, so a module whose test folders all have a null file
        // returns an empty list instead of falling back to dependencies.
        if (!computeSuitableTestRootUrls(mainModule).isEmpty()) {
            return suitableTestSourceFolders(mainModule).map(ContentFolder::getFile).filter(Objects::nonNull).collect(Collectors.toList());
        } else { // select among dependencies
            // Dependency modules go into a set, so a module reached along several paths
            // contributes its roots once.
            HashSet<com.intellij.openapi.module.Module> modules = new HashSet<>();
            ModuleUtilCore.collectModulesDependsOn(mainModule, modules);
            return modules.stream().flatMap(CreateServiceTestAction::suitableTestSourceFolders)
                    .map(ContentFolder::getFile).filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }
    }

    private static Stream<SourceFolder> suitableTestSourceFolders(@NotNull com.intellij.openapi.module.Module module) {
        if (module == null) {
            reportNullArgument(2);
        }
        Predicate<SourceFolder> forGeneratedSources = JavaProjectRootsUtil::isForGeneratedSources;
        return Arrays.stream(ModuleRootManager.getInstance(module).getContentEntries())
                .flatMap(entry -> entry.getSourceFolders(JavaSourceRootType.TEST_SOURCE).stream())
                .filter(forGeneratedSources.negate());
    }


    /**
     * Maps the index to parameter and method names: 0 is module of computeSuitableTestRootUrls, 1
     * is mainModule of computeTestRoots, and 2 is module of suitableTestSourceFolders. Any other
     * index falls back to the names used for 0.
     */
    private static void reportNullArgument(int i) {
        Object[] args = new Object[3];
        String parameterName;
        switch(i) {
            case 1:
                parameterName = "mainModule";
                break;
            default:
                parameterName = "module";
        }

        args[0] = parameterName;
        args[1] = "com/tordenix/intellij/runner/edas/serviceExam/CreateServiceTestAction";
        switch(i) {
            case 1:
                args[2] = "computeTestRoots";
                break;
            case 2:
                args[2] = "suitableTestSourceFolders";
                break;
            default:
                args[2] = "computeSuitableTestRootUrls";
        }

        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
