// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.Hash;
import com.intellij.vcs.log.VcsUser;

import java.util.List;

/** What a commit is at a glance: its hash, parents, root, time (ms), subject and author. */
public class VcsShortCommitDetailsImpl {
    private final Hash id;
    private final List<Hash> parents;
    private final long commitTime;
    private final VirtualFile root;
    private final String subject;
    private final VcsUser author;

    public VcsShortCommitDetailsImpl(Hash id, List<Hash> parents, long commitTime, VirtualFile root, String subject, VcsUser author) {
        this.id = id;
        this.parents = parents;
        this.commitTime = commitTime;
        this.root = root;
        this.subject = subject;
        this.author = author;
    }

    public Hash getId() {
        return id;
    }

    public List<Hash> getParents() {
        return parents;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public VirtualFile getRoot() {
        return root;
    }

    public String getSubject() {
        return subject;
    }

    public VcsUser getAuthor() {
        return author;
    }
}
