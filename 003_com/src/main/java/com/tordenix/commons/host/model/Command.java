package com.tordenix.commons.host.model;

/**
 * A saved command of the host deploy, with the MD5 digest of its content.
 */
public class Command {
    private int id;
    private String content;
    private String digest;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    @Override
    public String toString() {
        return content;
    }
}
