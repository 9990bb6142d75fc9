// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsFullCommitDetails;
import com.intellij.vcs.log.VcsUser;
import com.intellij.vcs.log.impl.VcsShortCommitDetailsImpl;

import java.util.Collection;
import java.util.List;

/** A commit read from git, with its full message and changes. */
public class GitCommit extends VcsShortCommitDetailsImpl implements VcsFullCommitDetails {
    private final String fullMessage;
    private final Collection<Change> changes;

    public GitCommit(Hash id, List<Hash> parents, long commitTime, VirtualFile root, String subject, VcsUser author,
                     String fullMessage, Collection<Change> changes) {
        super(id, parents, commitTime, root, subject, author);
        this.fullMessage = fullMessage;
        this.changes = changes;
    }

    @Override
    public String getFullMessage() {
        return fullMessage;
    }

    @Override
    public Collection<Change> getChanges() {
        return changes;
    }
}
