/*
 * Holds deployment settings for an application as plain strings, with small nested value types for
 * NAS mounts and node volume mounts. Many fields start as "Using exist settings default", the same
 * text that EdasHookModel and EdasNessModel treat as a request to keep the existing setting; the
 * rest start null. The hook and probe fields hold JSON text in the shape those two classes parse
 * and produce, so the result of one of their toString calls can be stored here directly.
 */
package com.tordenix.intellij.model.edas;

public class EdasK8sConfModel {

    /**
     * Defaults to the sentinel text, while startUpArgs below defaults to null instead.
     */
    private volatile String startUpCmd = "Using exist settings default";
    private volatile String startUpArgs;
    /**
     * envsJson, nasId, mountDescs and localvolume start null, and nothing here parses them.
     */
    private volatile String envsJson;
    private volatile String nasId;
    private volatile String mountDescs;
    private volatile String localvolume;

    /**
     * Hook fields: the sentinel here is the text that EdasHookModel's string constructor turns
     * into defaultSetting.
     */
    private volatile String postStartJson = "Using exist settings default";
    private volatile String preStopJson = "Using exist settings default";
    /**
     * Probe fields: EdasNessModel's string constructor turns this sentinel into defaultSetting,
     * and any other non-blank value must be JSON with all five timing keys.
     */
    private volatile String livenessJson = "Using exist settings default";
    private volatile String readinessJson = "Using exist settings default";


    /**
     * Starts null, unlike the three container fields below, which start with the sentinel.
     */
    private volatile String packageVersion;
    private volatile String jdk="Using exist settings default";
    private volatile String webContainer="Using exist settings default";
    private volatile String edasContainerVersion="Using exist settings default";

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getJdk() {
        return jdk;
    }

    public void setJdk(String jdk) {
        this.jdk = jdk;
    }

    public String getWebContainer() {
        return webContainer;
    }

    public void setWebContainer(String webContainer) {
        this.webContainer = webContainer;
    }

    public String getEdasContainerVersion() {
        return edasContainerVersion;
    }

    public void setEdasContainerVersion(String edasContainerVersion) {
        this.edasContainerVersion = edasContainerVersion;
    }

    public String getStartUpCmd() {
        return startUpCmd;
    }

    public void setStartUpCmd(String startUpCmd) {
        this.startUpCmd = startUpCmd;
    }

    public String getStartUpArgs() {
        return startUpArgs;
    }

    public void setStartUpArgs(String startUpArgs) {
        this.startUpArgs = startUpArgs;
    }

    public String getEnvsJson() {
        return envsJson;
    }

    public void setEnvsJson(String envsJson) {
        this.envsJson = envsJson;
    }

    public String getNasId() {
        return nasId;
    }

    public void setNasId(String nasId) {
        this.nasId = nasId;
    }

    public String getMountDescs() {
        return mountDescs;
    }

    public void setMountDescs(String mountDescs) {
        this.mountDescs = mountDescs;
    }

    public String getLocalvolume() {
        return localvolume;
    }

    public void setLocalvolume(String localvolume) {
        this.localvolume = localvolume;
    }

    public String getPostStartJson() {
        return postStartJson;
    }

    public void setPostStartJson(String postStartJson) {
        this.postStartJson = postStartJson;
    }

    public String getPreStopJson() {
        return preStopJson;
    }

    public void setPreStopJson(String preStopJson) {
        this.preStopJson = preStopJson;
    }

    public String getLivenessJson() {
        return livenessJson;
    }

    public void setLivenessJson(String livenessJson) {
        this.livenessJson = livenessJson;
    }

    public String getReadinessJson() {
        return readinessJson;
    }

    public void setReadinessJson(String readinessJson) {
        this.readinessJson = readinessJson;
    }

    /**
     * Pairs a NAS path with the path it is mounted at. The fields are package-private, so code in
     * this package can set them without the setters.
     */
    public static class Mount {
        String nasPath;
        String mountPath;

        /**
         * Arguments are taken as (nasPath, mountPath) even though the assignments run in the other
         * order.
         */
        public Mount(String nasPath, String mountPath) {
            this.mountPath = mountPath;
            this.nasPath = nasPath;
        }

        public String getNasPath() {
            return nasPath;
        }

        public void setNasPath(String nasPath) {
            this.nasPath = nasPath;
        }

        public String getMountPath() {
            return mountPath;
        }

        public void setMountPath(String mountPath) {
            this.mountPath = mountPath;
        }
    }

    /**
     * Describes a node volume mount by type, path on the node and mount path; its fields are
     * package-private like those of Mount.
     */
    public static class VolMount {
        String type;
        String nodePath;
        String mountPath;

        public VolMount(String type, String nodePath, String mountPath) {
            this.type = type;
            this.nodePath = nodePath;
            this.mountPath = mountPath;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNodePath() {
            return nodePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

        public String getMountPath() {
            return mountPath;
        }

        public void setMountPath(String mountPath) {
            this.mountPath = mountPath;
        }
    }
}
