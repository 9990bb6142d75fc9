// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.history;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.impl.HashImpl;
import com.intellij.vcs.log.impl.VcsUserImpl;
import com.intellij.vcsUtil.VcsUtil;

import git4idea.GitCli;
import git4idea.GitCommit;
import git4idea.GitContentRevision;
import git4idea.GitRevisionNumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GitHistoryUtils {
    private static final String FORMAT = "--format=%H%x1f%P%x1f%an%x1f%ae%x1f%ct%x1f%s%x1f%B%x1e";

    private GitHistoryUtils() {
    }

    /** The commits "git log" lists for the parameters (a range such as "a..b", "-1 rev"), newest first. */
    public static List<GitCommit> history(Project project, VirtualFile root, String... parameters) throws VcsException {
        File dir = new File(root.getPath());
        List<String> args = new ArrayList<>(Arrays.asList("log", "--no-color", FORMAT));
        args.addAll(Arrays.asList(parameters));
        args.add("--");
        List<GitCommit> commits = new ArrayList<>();
        for (String record : GitCli.run(dir, args.toArray(new String[0])).split("\u001e")) {
            String[] f = record.replaceFirst("^\\s+", "").split("\u001f", -1);
            if (f.length < 7) continue;
            List<Hash> parents = new ArrayList<>();
            for (String p : f[1].trim().split(" ")) if (!p.isEmpty()) parents.add(HashImpl.build(p));
            commits.add(new GitCommit(HashImpl.build(f[0]), parents, Long.parseLong(f[4].trim()) * 1000, root, f[5],
                    new VcsUserImpl(f[2], f[3]), f[6].trim(), changes(project, root, f[0], parents)));
        }
        return commits;
    }

    /** The files the commit changed against its first parent, renames followed. */
    private static List<Change> changes(Project project, VirtualFile root, String hash, List<Hash> parents) throws VcsException {
        String parent = parents.isEmpty() ? null : parents.get(0).asString();
        List<Change> changes = new ArrayList<>();
        String out = GitCli.run(new File(root.getPath()), "diff-tree", "--no-commit-id", "-r", "-M", "--name-status", "--root", hash);
        for (String line : out.split("\n")) {
            String[] f = line.split("\t");
            if (f.length < 2) continue;
            char kind = f[0].charAt(0);
            String beforePath = f[1];
            String afterPath = f.length > 2 ? f[2] : f[1];
            ContentRevision before = kind == 'A' || parent == null ? null : revision(project, root, beforePath, parent);
            ContentRevision after = kind == 'D' ? null : revision(project, root, afterPath, hash);
            changes.add(new Change(before, after));
        }
        return changes;
    }

    private static ContentRevision revision(Project project, VirtualFile root, String path, String revision) {
        FilePath file = VcsUtil.getFilePath(root.getPath() + "/" + path, false);
        // Every file gets a plain text revision here, binary files too, so getContent reads them
        // as UTF-8 text; the IDE's git plugin instead gives files of a binary type a binary
        // revision.
        return new GitContentRevision(file, new GitRevisionNumber(revision), project, null) {
        };
    }
}
