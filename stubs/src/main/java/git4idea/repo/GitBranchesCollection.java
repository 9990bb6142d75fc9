// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.repo;

import git4idea.GitBranch;

import java.util.Collection;

/** A repository's branches. */
public class GitBranchesCollection {
    private final Collection<GitBranch> localBranches;
    private final Collection<GitBranch> remoteBranches;

    public GitBranchesCollection(Collection<GitBranch> localBranches, Collection<GitBranch> remoteBranches) {
        this.localBranches = localBranches;
        this.remoteBranches = remoteBranches;
    }

    public Collection<GitBranch> getLocalBranches() {
        return localBranches;
    }

    public Collection<GitBranch> getRemoteBranches() {
        return remoteBranches;
    }
}
