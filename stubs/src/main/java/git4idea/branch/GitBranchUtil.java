// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.branch;

import com.intellij.openapi.project.Project;

import git4idea.GitBranch;
import git4idea.GitReference;
import git4idea.GitUtil;
import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GitBranchUtil {
    private GitBranchUtil() {
    }

    /** The local (or remote) branch names every one of the repositories has, in the first one's order. */
    public static Collection<String> getCommonBranches(Collection<GitRepository> repositories, boolean local) {
        Set<String> common = null;
        for (GitRepository repository : repositories) {
            Collection<GitBranch> branches = local ? repository.getBranches().getLocalBranches() : repository.getBranches().getRemoteBranches();
            Set<String> names = branches.stream().map(GitReference::getName).collect(Collectors.toCollection(LinkedHashSet::new));
            if (common == null) common = names;
            else common.retainAll(names);
        }
        return common == null ? new ArrayList<>() : new ArrayList<>(common);
    }

    /** The repository of the project folder, else the project's first one; null when it has none. */
    public static GitRepository getCurrentRepository(Project project) {
        GitRepositoryManager manager = GitUtil.getRepositoryManager(project);
        GitRepository repository = manager.getRepositoryForPath(project.getBasePath().replace('\\', '/'));
        if (repository != null) return repository;
        List<GitRepository> all = manager.getRepositories();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The current branch's name, or the checked-out revision on a detached HEAD. */
    public static String getBranchNameOrRev(GitRepository repository) {
        GitBranch branch = repository.getCurrentBranch();
        if (branch != null) return branch.getName();
        String revision = repository.getCurrentRevision();
        return revision == null ? "" : revision;
    }
}
