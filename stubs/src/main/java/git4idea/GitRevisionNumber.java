// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;

/** A git revision: a hash or any name git resolves. */
public class GitRevisionNumber implements VcsRevisionNumber {
    private final String revision;

    public GitRevisionNumber(String revision) {
        this.revision = revision;
    }

    @Override
    public String asString() {
        return revision;
    }

    @Override
    public int compareTo(VcsRevisionNumber o) {
        return revision.compareTo(o.asString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GitRevisionNumber && revision.equals(((GitRevisionNumber) o).revision);
    }

    @Override
    public int hashCode() {
        return revision.hashCode();
    }

    @Override
    public String toString() {
        return revision;
    }
}
