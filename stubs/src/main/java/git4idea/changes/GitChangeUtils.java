// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vfs.VirtualFile;

import git4idea.GitCommit;
import git4idea.GitRevisionNumber;
import git4idea.history.GitHistoryUtils;

import java.util.Date;
import java.util.List;

public class GitChangeUtils {
    private GitChangeUtils() {
    }

    /** The commit a revision names, with its changes; a revision git does not know throws. */
    public static GitCommittedChangeList getRevisionChanges(Project project, VirtualFile root, String revision,
                                                            boolean skipDiffsForMerge, boolean local, boolean revertable) throws VcsException {
        List<GitCommit> commits = GitHistoryUtils.history(project, root, "-1", revision);
        if (commits.isEmpty()) {
            return null;
        }
        GitCommit commit = commits.get(0);
        return new GitCommittedChangeList(commit.getSubject(), commit.getFullMessage(), commit.getAuthor().getName(),
                new Date(commit.getCommitTime()), commit.getChanges(), new GitRevisionNumber(commit.getId().asString()));
    }
}
