// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes;

/** A file's change between two revisions; a null before means added, a null after deleted. */
public class Change {
    private final ContentRevision beforeRevision;
    private final ContentRevision afterRevision;

    public Change(ContentRevision beforeRevision, ContentRevision afterRevision) {
        this.beforeRevision = beforeRevision;
        this.afterRevision = afterRevision;
    }

    public ContentRevision getBeforeRevision() {
        return beforeRevision;
    }

    public ContentRevision getAfterRevision() {
        return afterRevision;
    }

    @Override
    public String toString() {
        ContentRevision r = afterRevision != null ? afterRevision : beforeRevision;
        return r == null ? "" : r.getFile().getPath();
    }
}
