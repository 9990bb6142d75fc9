// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.changes;

import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;

import git4idea.GitRevisionNumber;

import java.util.Collection;
import java.util.Date;

/** The changes of one git commit. */
public class GitCommittedChangeList implements CommittedChangeList {
    private final String name;
    private final String comment;
    private final String committerName;
    private final Date commitDate;
    private final Collection<Change> changes;
    private final GitRevisionNumber revisionNumber;

    public GitCommittedChangeList(String name, String comment, String committerName, Date commitDate,
                                  Collection<Change> changes, GitRevisionNumber revisionNumber) {
        this.name = name;
        this.comment = comment;
        this.committerName = committerName;
        this.commitDate = commitDate;
        this.changes = changes;
        this.revisionNumber = revisionNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public String getCommitterName() {
        return committerName;
    }

    @Override
    public Date getCommitDate() {
        return commitDate;
    }

    @Override
    public Collection<Change> getChanges() {
        return changes;
    }

    public GitRevisionNumber getRevisionNumber() {
        return revisionNumber;
    }
}
