// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

/** A branch; a remote one is named with its remote, as "origin/master". */
public class GitBranch extends GitReference {
    public GitBranch(String name) {
        super(name);
    }
}
