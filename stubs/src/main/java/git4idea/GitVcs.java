// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

public class GitVcs extends AbstractVcs {
    public static final String NAME = "Git";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public VcsRevisionNumber parseRevisionNumber(String revisionNumberString) throws VcsException {
        if (StringUtil.isEmptyOrSpaces(revisionNumberString)) {
            throw new VcsException("empty revision");
        }
        return new GitRevisionNumber(revisionNumberString.trim());
    }
}
