// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

import git4idea.repo.GitRepository;
import git4idea.repo.GitRepositoryManager;

import java.io.File;
import java.nio.charset.Charset;

/** A file as it is in a git revision, read with "git show revision:path" from its repository. */
public class GitContentRevision implements ContentRevision {
    protected final FilePath myFile;
    protected final GitRevisionNumber myRevision;
    protected final Project myProject;
    protected final Charset myCharset;

    protected GitContentRevision(FilePath file, GitRevisionNumber revision, Project project, Charset charset) {
        this.myFile = file;
        this.myRevision = revision;
        this.myProject = project;
        this.myCharset = charset;
    }

    @Override
    public String getContent() throws VcsException {
        GitRepository repository = GitRepositoryManager.getInstance(myProject).getRepositoryForPath(myFile.getPath());
        if (repository == null) {
            throw new VcsException("not in a git repository: " + myFile.getPath());
        }
        String root = repository.getRoot().getPath();
        String relative = myFile.getPath().substring(root.length()).replaceFirst("^/", "");
        return GitCli.run(new File(root), "show", myRevision.asString() + ":" + relative);
    }

    @Override
    public FilePath getFile() {
        return myFile;
    }

    @Override
    public VcsRevisionNumber getRevisionNumber() {
        return myRevision;
    }
}
