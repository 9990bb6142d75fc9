package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.shared.cache.TrieCacheManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The open projects: the active one, one by path, and the names of a project's classes.
 */
public class ProjectUtils {

    /**
     * Set on a project once its class names are in the class name cache.
     */
    private static final Key<Boolean> CLASS_CACHE_LOADED = Key.create("qoder.project.class.cache.loaded");

    private ProjectUtils() {
    }

    /**
     * The first open project that is not disposed, or null.
     */
    public static Project getActiveProject() {
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            if (!project.isDisposed()) {
                return project;
            }
        }
        return null;
    }

    /**
     * The open project whose base folder is the path, or holds it.
     */
    public static Project getProjectByPath(String path) {
        if (path == null) {
            return null;
        }
        String normalized = new File(path).getAbsolutePath();
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            String base = project.getBasePath();
            if (base != null && (normalized.equals(new File(base).getAbsolutePath())
                    || normalized.startsWith(new File(base).getAbsolutePath() + File.separator))) {
                return project;
            }
        }
        return null;
    }

    public static String getProjectBaseDir(Project project) {
        return project == null ? null : project.getBasePath();
    }

    public static void updateProjectClassCacheState(Project project, boolean loaded) {
        project.putUserData(CLASS_CACHE_LOADED, loaded);
    }

    /**
     * The cached class names that start with the prefix and pass the filter.
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadAllClassNames(Project project, String prefix, Predicate<String> filter) {
        Optional<List<String>> names = TrieCacheManager.getProjectClassTrieCache().get(prefix);
        return names.map(list -> list.stream().filter(filter).collect(Collectors.toList())).orElse(Collections.emptyList());
    }

    /**
     * The classes of the names, one a name in the same order; null where no class has the name.
     */
    public static List<PsiClass> getPsiClassByName(Project project, List<String> names) {
        List<PsiClass> classes = new ArrayList<>();
        PsiShortNamesCache cache = PsiShortNamesCache.getInstance(project);
        for (String name : names) {
            PsiClass[] found = cache.getClassesByName(name, GlobalSearchScope.allScope(project));
            classes.add(found.length == 0 ? null : found[0]);
        }
        return classes;
    }
}
