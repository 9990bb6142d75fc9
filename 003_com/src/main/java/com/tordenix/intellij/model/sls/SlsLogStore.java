/*
 * Identifies a log store by its name, project, region and account. Its setters return this, so the
 * fields can be filled in one chained expression after the name-only constructor.
 */
package com.tordenix.intellij.model.sls;

import com.tordenix.intellij.model.TimeDuration;

public class SlsLogStore {
    // 日志库名称
    private String name;
    private String project;
    private String region;
    private String account;
    private String profile;
    private String regionName;

    public SlsLogStore(String name) {
        this.name = name;
    }

    /**
     * Joins account, region, project and name with slashes; for example, a, r, p and n give
     * a/r/p/n. Profile and regionName are left out, and any unset field appears as null.
     */
    public String getKey() {
        return account + "/" + region + "/" + project + "/" + name;
    }

    /**
     * Extends the plain key with the range's from and to timestamps, so the same store queried
     * over two different ranges yields two distinct keys.
     */
    public String getKey(TimeDuration timeDuration) {
        return account + "/" + region + "/" + project + "/" + name + "/" + timeDuration.getFromTimestamp() + "/" + timeDuration.getToTimestamp();
    }

    public String getName() {
        return name;
    }

    public SlsLogStore setName(String name) {
        this.name = name;
        return this;
    }

    public String getProject() {
        return project;
    }

    public SlsLogStore setProject(String project) {
        this.project = project;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public SlsLogStore setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public SlsLogStore setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getProfile() {
        return profile;
    }

    public SlsLogStore setProfile(String profile) {
        this.profile = profile;
        return this;
    }

    public String getRegionName() {
        return regionName;
    }

    public SlsLogStore setRegionName(String regionName) {
        this.regionName = regionName;
        return this;
    }
}
