/*
 * Describes a container image in a registry and builds its reference strings from the region,
 * namespace, repository name and tag.
 */
package com.tordenix.intellij.model.edas;

public class EdasImageModel {
    private volatile String regionId;
    private volatile String imageRepoName;
    private volatile String imageRepoNameSpace;
    /**
     * repoType and repoOriginType are only stored; neither reference string uses them.
     */
    private volatile String repoType;
    private volatile String repoOriginType;
    private volatile String imageTag;

    /**
     * For regionId "cn-hangzhou", namespace "ns", repo "app" and tag "1.0" this gives
     * "registry.cn-hangzhou.aliyuncs.com/ns/app:1.0"; a null field is printed as "null".
     */
    public String getImageAddress() {
        return String.format("registry.%s.aliyuncs.com/%s/%s:%s",
                regionId,
                imageRepoNameSpace,
                imageRepoName,
                imageTag);
    }

    /**
     * Same string with "@" in place of ":", so it is a digest reference only when imageTag holds a
     * digest; both methods read the same imageTag field.
     */
    public String getImageDigest() {
        return String.format("registry.%s.aliyuncs.com/%s/%s@%s",
                regionId,
                imageRepoNameSpace,
                imageRepoName,
                imageTag);
    }

    public String getImageRepoName() {
        return imageRepoName;
    }

    public void setImageRepoName(String imageRepoName) {
        this.imageRepoName = imageRepoName;
    }

    public String getImageRepoNameSpace() {
        return imageRepoNameSpace;
    }

    public void setImageRepoNameSpace(String imageRepoNameSpace) {
        this.imageRepoNameSpace = imageRepoNameSpace;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRepoType() {
        return repoType;
    }

    public void setRepoType(String repoType) {
        this.repoType = repoType;
    }

    public String getRepoOriginType() {
        return repoOriginType;
    }

    public void setRepoOriginType(String repoOriginType) {
        this.repoOriginType = repoOriginType;
    }

    public String getImageTag() {
        return imageTag;
    }

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }
}
