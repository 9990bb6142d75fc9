// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea.repo;

import java.util.List;

/** A remote: its name and its urls. */
public class GitRemote {
    private final String name;
    private final List<String> urls;

    public GitRemote(String name, List<String> urls) {
        this.name = name;
        this.urls = urls;
    }

    public String getName() {
        return name;
    }

    public List<String> getUrls() {
        return urls;
    }

    /** The first url, or null when the remote has none. */
    public String getFirstUrl() {
        return urls.isEmpty() ? null : urls.get(0);
    }
}
