package com.tordenix.commons.sca.entity;

/**
 * A project type, with the generator's path that builds it (e.g. "/starter.zip").
 */
public class BuildTypeParam extends BasicParam {
    private String action;

    public String getAction() {
        return action;
    }
}
