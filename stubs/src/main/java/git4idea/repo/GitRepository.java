// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.GitBranch;
import git4idea.GitCli;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A git working tree of the project; its state is read from git each time it is asked. */
public class GitRepository {
    private final Project project;
    private final VirtualFile root;

    public GitRepository(Project project, VirtualFile root) {
        this.project = project;
        this.root = root;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getRoot() {
        return root;
    }

    public Collection<GitRemote> getRemotes() {
        Map<String, List<String>> urls = new LinkedHashMap<>();
        for (String line : lines("remote", "-v")) {
            String[] parts = line.split("\\s+");
            if (parts.length >= 2) {
                List<String> list = urls.computeIfAbsent(parts[0], k -> new ArrayList<>());
                if (!list.contains(parts[1])) list.add(parts[1]);
            }
        }
        List<GitRemote> remotes = new ArrayList<>();
        urls.forEach((name, list) -> remotes.add(new GitRemote(name, list)));
        return remotes;
    }

    /** The checked-out branch; null on a detached HEAD or before the first commit's branch exists. */
    public GitBranch getCurrentBranch() {
        List<String> name = lines("symbolic-ref", "--short", "-q", "HEAD");
        return name.isEmpty() ? null : new GitBranch(name.get(0));
    }

    /** The hash of HEAD; null before the first commit. */
    public String getCurrentRevision() {
        List<String> hash = lines("rev-parse", "--verify", "-q", "HEAD");
        return hash.isEmpty() ? null : hash.get(0);
    }

    public GitBranchesCollection getBranches() {
        return new GitBranchesCollection(branches("refs/heads"), branches("refs/remotes"));
    }

    private List<GitBranch> branches(String refs) {
        List<GitBranch> result = new ArrayList<>();
        for (String name : lines("for-each-ref", "--format=%(refname:short)", refs)) {
            if (!name.endsWith("/HEAD")) result.add(new GitBranch(name));
        }
        return result;
    }

    private List<String> lines(String... args) {
        List<String> result = new ArrayList<>();
        try {
            for (String line : GitCli.run(new File(root.getPath()), args).split("\n")) {
                if (!line.trim().isEmpty()) result.add(line.trim());
            }
        } catch (VcsException e) {
            // a command that fails (no remote, no HEAD) answers nothing
        }
        return result;
    }

    @Override
    public String toString() {
        return root.getPath();
    }
}
