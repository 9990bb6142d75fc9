// Stand-in for the IDE's git plugin (git4idea): only the members this project calls; it runs the git command line.
package git4idea;

/** A named git reference. */
public abstract class GitReference {
    protected final String myName;

    protected GitReference(String name) {
        this.myName = name;
    }

    public String getName() {
        return myName;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && myName.equals(((GitReference) o).myName);
    }

    @Override
    public int hashCode() {
        return myName.hashCode();
    }

    @Override
    public String toString() {
        return myName;
    }
}
