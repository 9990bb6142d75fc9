// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.GitCli;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The project's git repositories: the working tree holding the project folder, and working trees in its direct
 * subfolders.
 */
public class GitRepositoryManager {
    private final Project project;
    private final Map<String, GitRepository> repositories = new ConcurrentHashMap<>();

    public GitRepositoryManager(Project project) {
        this.project = project;
    }

    public static GitRepositoryManager getInstance(Project project) {
        return project.getService(GitRepositoryManager.class);
    }

    public List<GitRepository> getRepositories() {
        Set<String> roots = new LinkedHashSet<>();
        File base = new File(project.getBasePath());
        toplevel(base, roots);
        File[] children = base.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                if (new File(child, ".git").exists()) toplevel(child, roots);
            }
        }
        List<GitRepository> result = new ArrayList<>();
        for (String root : roots) {
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(root);
            if (file != null) result.add(repositories.computeIfAbsent(root, r -> new GitRepository(project, file)));
        }
        return result;
    }

    /** The repository whose working tree holds the file, the innermost one if they nest; null if none. */
    public GitRepository getRepositoryForFile(VirtualFile file) {
        return file == null ? null : getRepositoryForPath(file.getPath());
    }

    public GitRepository getRepositoryForPath(String path) {
        GitRepository found = null;
        for (GitRepository repository : getRepositories()) {
            String root = repository.getRoot().getPath();
            if ((path.equals(root) || path.startsWith(root + "/"))
                    && (found == null || root.length() > found.getRoot().getPath().length())) {
                found = repository;
            }
        }
        return found;
    }

    private static void toplevel(File dir, Set<String> roots) {
        try {
            String root = GitCli.run(dir, "rev-parse", "--show-toplevel").trim();
            if (!root.isEmpty()) roots.add(new File(root).getAbsolutePath().replace('\\', '/'));
        } catch (VcsException e) {
            // not inside a working tree
        }
    }
}
