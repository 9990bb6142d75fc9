// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

import com.intellij.openapi.vcs.VcsException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Runs one git command in a folder and gives its output; a failing command throws with git's message. */
public final class GitCli {
    private GitCli() {
    }

    public static String run(File dir, String... args) throws VcsException {
        List<String> command = new ArrayList<>();
        command.add("git");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).directory(dir).start();
            process.getOutputStream().close();
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
            String out = read(process.getInputStream());
            int exit = process.waitFor();
            if (exit != 0) {
                throw new VcsException("git " + String.join(" ", args) + ": " + err.join().trim());
            }
            return out;
        } catch (IOException e) {
            throw new VcsException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new VcsException(e);
        }
    }

    private static String read(InputStream in) {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
