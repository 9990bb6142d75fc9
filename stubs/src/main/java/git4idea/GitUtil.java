// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsException;

import git4idea.repo.GitRepositoryManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class GitUtil {
    private GitUtil() {
    }

    public static GitRepositoryManager getRepositoryManager(Project project) {
        return GitRepositoryManager.getInstance(project);
    }

    /** A path as git prints it quoted (octal bytes, backslash escapes) turned back into text. */
    public static String unescapePath(String path) throws VcsException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = path.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] != '\\') {
                bytes.write(raw[i]);
                continue;
            }
            if (++i == raw.length) throw new VcsException("unterminated escape in " + path);
            char c = (char) raw[i];
            if (c >= '0' && c <= '7') {
                int end = Math.min(i + 3, raw.length);
                int value = 0;
                for (; i < end && raw[i] >= '0' && raw[i] <= '7'; i++) value = value * 8 + (raw[i] - '0');
                i--;
                bytes.write(value);
            } else {
                bytes.write(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
