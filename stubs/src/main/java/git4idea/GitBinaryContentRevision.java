// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;

/** A binary file as it is in a git revision. */
public class GitBinaryContentRevision extends GitContentRevision {
    public GitBinaryContentRevision(FilePath file, GitRevisionNumber revision, Project project) {
        super(file, revision, project, null);
    }
}
