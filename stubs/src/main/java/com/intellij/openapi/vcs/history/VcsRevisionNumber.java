// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.history;

/** A revision of a version control; NULL stands for the working copy. */
public interface VcsRevisionNumber extends Comparable<VcsRevisionNumber> {
    VcsRevisionNumber NULL = new VcsRevisionNumber() {
        @Override
        public String asString() {
            return "";
        }

        @Override
        public int compareTo(VcsRevisionNumber o) {
            return o == this ? 0 : -1;
        }
    };

    String asString();
}
