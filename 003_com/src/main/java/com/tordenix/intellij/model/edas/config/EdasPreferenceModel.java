/*
 * Holds the service connect settings: two string-keyed maps of connection models
 * (serviceConnectMap and moduleServiceConnectMap), the WorkSpace last chosen per key, and the
 * saved proxy profiles. A separate transient list can stand in for the saved profiles while they
 * are edited. setHotCacheProxyProfiles fills it and setEditingProxyProfile(true) switches
 * getProxyProfilesFromCache and getProxyProfileById over to it, so lookups see unsaved profiles
 * only after both calls. WorkSpace is a value type naming a project or module.
 * EdasServiceConnectModel holds one connection's cloud target, registry choice, proxy and SSH
 * details, plus a transient status and messages.
 */
package com.tordenix.intellij.model.edas.config;

import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneGroupModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectAdvanceModel;
import com.tordenix.intellij.model.edas.LocalRegistry;
import com.tordenix.intellij.model.edas.MicroserivceProductModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.SeataGroupModel;
import com.tordenix.intellij.model.edas.SeataInstanceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The microservice (service connect) settings: the connection of each project and module to a
 * cloud environment, the proxy profiles, and the last project or module edited per project.
 */
public class EdasPreferenceModel {
    /** Whether a setting belongs to a whole project or to one of its modules. */
    public enum Type {
        PROJECT, MODULE
    }

    /**
     * The map starts empty, but setServiceConnectMap can swap in any map, null included. The
     * getter hands back this same map, so changes a caller makes to it go straight into the
     * settings.
     */
    private Map<String, EdasServiceConnectModel> serviceConnectMap = new HashMap<>();
    /**
     * Same shape as serviceConnectMap but held apart, so its entries never mix with the first
     * map's. generateModuleConfigKey is the only key builder in this class that takes a module
     * name.
     */
    private Map<String, EdasServiceConnectModel> moduleServiceConnectMap = new HashMap<>();
    /**
     * WorkSpace defines equals and hashCode on type and name, so two values built separately with
     * the same fields compare equal here.
     */
    private Map<String, WorkSpace> projectLastConfigTargetMap = new HashMap<>();
    /**
     * May be set to null; getProxyProfilesFromCache then answers a new empty list, while
     * getProxyProfiles still returns null.
     */
    private List<EdasProxyProfile> proxyProfiles = new ArrayList<>();
    /**
     * transient, so Java serialization leaves it out, and so does Gson by default. It is read only
     * while editingProxyProfile is true.
     */
    private transient List<EdasProxyProfile> hotCacheProxyProfiles;
    /**
     * Also transient, so every new or rebuilt instance starts with it false and reads the saved
     * proxyProfiles.
     */
    private transient boolean editingProxyProfile;

    /** The key of a module's connection: "project::module". */
    public static String generateModuleConfigKey(String projectName, String moduleName) {
        // Plain concatenation with no escaping. Project "shop" and module "api" give "shop::api",
        // and a null part becomes "null". Project "a::b" with module "c" yields the same "a::b::c"
        // as project "a" with module "b::c".
        return projectName + "::" + moduleName;
    }

    public Map<String, EdasServiceConnectModel> getServiceConnectMap() {
        return serviceConnectMap;
    }

    public void setServiceConnectMap(Map<String, EdasServiceConnectModel> serviceConnectMap) {
        this.serviceConnectMap = serviceConnectMap;
    }

    public Map<String, EdasServiceConnectModel> getModuleServiceConnectMap() {
        return moduleServiceConnectMap;
    }

    public void setModuleServiceConnectMap(Map<String, EdasServiceConnectModel> moduleServiceConnectMap) {
        this.moduleServiceConnectMap = moduleServiceConnectMap;
    }

    public Map<String, WorkSpace> getProjectLastConfigTargetMap() {
        return projectLastConfigTargetMap;
    }

    public void setProjectLastConfigTargetMap(Map<String, WorkSpace> projectLastConfigTargetMap) {
        this.projectLastConfigTargetMap = projectLastConfigTargetMap;
    }

    public List<EdasProxyProfile> getProxyProfiles() {
        return proxyProfiles;
    }

    public void setProxyProfiles(List<EdasProxyProfile> proxyProfiles) {
        this.proxyProfiles = proxyProfiles;
    }

    /** The profiles being edited on the proxy page while it is open, else the saved ones. */
    public List<EdasProxyProfile> getProxyProfilesFromCache() {
        // Both conditions are needed. With editing on but no cache set yet, the call falls through
        // to the saved list instead of returning null.
        if (editingProxyProfile && hotCacheProxyProfiles != null) {
            return hotCacheProxyProfiles;
        }
        // The empty list is new on each call and is not stored, so adding to it does not change
        // the settings. Code that must add profiles should go through getProxyProfiles or
        // setProxyProfiles.
        return proxyProfiles == null ? new ArrayList<>() : proxyProfiles;
    }

    public void setHotCacheProxyProfiles(List<EdasProxyProfile> hotCacheProxyProfiles) {
        this.hotCacheProxyProfiles = hotCacheProxyProfiles;
    }

    public void setEditingProxyProfile(boolean editingProxyProfile) {
        this.editingProxyProfile = editingProxyProfile;
    }

    /** The profile of the id among the current profiles, or null. */
    public EdasProxyProfile getProxyProfileById(String id) {
        // A null id matches nothing, not even a profile whose id is null, because the loop calls
        // equals on id.
        if (id == null) {
            return null;
        }
        // Linear scan of whatever getProxyProfilesFromCache answers. During editing, an unsaved
        // profile is found and a saved one dropped from the cache is not. When two profiles share
        // an id, the earlier one wins.
        for (EdasProxyProfile profile : getProxyProfilesFromCache()) {
            if (id.equals(profile.getId())) {
                return profile;
            }
        }
        return null;
    }

    /** A project, or a module of one, that has its own connection. */
    public static class WorkSpace {
        private Type type;
        private String name;

        /**
         * Leaves type and name null until the setters fill them; toString then prints "Project:
         * null".
         */
        public WorkSpace() {
        }

        public WorkSpace(Type type, String name) {
            this.type = type;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Enum constants compare by identity and names by Objects.equals, so two WorkSpaces
            // with both fields null are equal.
            return o instanceof WorkSpace && type == ((WorkSpace) o).type && Objects.equals(name, ((WorkSpace) o).name);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal WorkSpaces hash alike and work as
            // map keys or set members.
            return Objects.hash(type, name);
        }

        @Override
        public String toString() {
            // Only MODULE gets the "Module: " prefix. PROJECT and a null type both print as
            // "Project: name".
            return type == Type.MODULE ? "Module: " + name : "Project: " + name;
        }
    }

    /**
     * How a project or module connects to a cloud environment: the product and its target (region,
     * namespace, application, group, swim lane, MSE cluster, Seata), the registry, the local
     * server port, the proxy, and the advanced switches; with the latest state of the connection.
     */
    public static class EdasServiceConnectModel {
        /**
         * Read by isEnable, featureEnable and joinEdasRegistryEnable. When it is true,
         * joinEdasRegistryEnable reports true whatever registryType holds.
         */
        private boolean enable;
        /**
         * Holds the product's id string, not the model. getProduct looks the model up from it on
         * each call, and the is*Product checks compare it ignoring case.
         */
        private String product;
        private EdasRegionModel region;
        private EdasNamespaceModel namespace;
        private EdasAppModel app;
        private EdasAppGroupModel appGroup;
        private EdasK8sSwimLaneGroupModel swimLaneGroup;
        private EdasK8sSwimLaneModel swimLane;
        private MseClusterTypeModel mseClusterType;
        private MseClusterModel mseCluster;
        private SeataGroupModel seataGroup;
        private SeataInstanceModel seataInstance;
        /**
         * A plain int with no range check. The helpers below test for 1, 2 and 3, and the default
         * 0 makes all three false unless enable is set.
         */
        private int registryType;
        private String customRegistryAddress;
        private LocalRegistry localRegistry;
        private boolean subscribeOnly;
        private boolean enableFlowControl;
        private String serverPort;
        private String proxyProfileId;
        private String sshGatewayIp;
        private String sshUser;
        private String sshPassword;
        private String vmOption;
        /**
         * Starts as a fresh model, but setAdvanceModel can replace it with null, so readers cannot
         * count on it being set.
         */
        private EdasServiceConnectAdvanceModel advanceModel = new EdasServiceConnectAdvanceModel();
        /**
         * transient, like messages: Java serialization leaves both out, and so does Gson by
         * default, so a rebuilt model comes back with both null.
         */
        private transient String status;
        private transient List<String> messages;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        /** Whether service connect is on for this project or module. */
        public boolean featureEnable() {
            // Returns exactly what isEnable returns.
            return enable;
        }

        public MicroserivceProductModel getProduct() {
            // A null id short-circuits to null; otherwise the lookup is left to
            // getModelByProductId.
            return product == null ? null : MicroserivceProductModel.getModelByProductId(product);
        }

        /** Registry types as the settings page stores them: 1 local, 2 custom, 3 EDAS (also the old "enable" flag). */
        public boolean useLocalRegistryEnable() {
            return registryType == 1;
        }

        public boolean joinCustomRegistryEnable() {
            return registryType == 2;
        }

        public boolean joinEdasRegistryEnable() {
            // enable counts on its own, so registryType 0 with enable true gives true. With
            // registryType 1 or 2 and enable true, this helper and another one are true at once.
            return registryType == 3 || enable;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public void setProduct(MicroserivceProductModel product) {
            // Keeps only the id, so the string field stays the single source. Both overloads take
            // a reference type, so a bare setProduct(null) does not compile and needs a cast to
            // pick one.
            this.product = product == null ? null : product.getProductId();
        }

        private boolean isProduct(MicroserivceProductModel model) {
            // Case-insensitive: a stored id that differs from the model's only in letter case
            // still matches. A null product never matches.
            return product != null && product.equalsIgnoreCase(model.getProductId());
        }

        public boolean isEdasProduct() {
            return isProduct(MicroserivceProductModel.EDAS);
        }

        public boolean isSaeProduct() {
            return isProduct(MicroserivceProductModel.SAE);
        }

        public boolean isMseProduct() {
            return isProduct(MicroserivceProductModel.MSE);
        }

        public boolean isSeataProduct() {
            return isProduct(MicroserivceProductModel.SEATA);
        }

        /** EDAS and SAE connect the same way; an unset product counts as EDAS. */
        public boolean isEdasOrSaeProduct() {
            // A null product returns true here, even though isEdasProduct and isSaeProduct are
            // both false for it.
            return product == null || isEdasProduct() || isSaeProduct();
        }

        public EdasRegionModel getRegion() {
            return region;
        }

        public void setRegion(EdasRegionModel region) {
            this.region = region;
        }

        public String getRegionId() {
            // Null-safe only for region itself; the region's own id may still be null.
            return region == null ? null : region.getRegionId();
        }

        public EdasNamespaceModel getNamespace() {
            return namespace;
        }

        public void setNamespace(EdasNamespaceModel namespace) {
            this.namespace = namespace;
        }

        public EdasAppModel getApp() {
            return app;
        }

        public void setApp(EdasAppModel app) {
            this.app = app;
        }

        public EdasAppGroupModel getAppGroup() {
            return appGroup;
        }

        public void setAppGroup(EdasAppGroupModel appGroup) {
            this.appGroup = appGroup;
        }

        public EdasK8sSwimLaneGroupModel getSwimLaneGroup() {
            return swimLaneGroup;
        }

        public void setSwimLaneGroup(EdasK8sSwimLaneGroupModel swimLaneGroup) {
            this.swimLaneGroup = swimLaneGroup;
        }

        public EdasK8sSwimLaneModel getSwimLane() {
            return swimLane;
        }

        public void setSwimLane(EdasK8sSwimLaneModel swimLane) {
            this.swimLane = swimLane;
        }

        public MseClusterTypeModel getMseClusterType() {
            return mseClusterType;
        }

        public void setMseClusterType(MseClusterTypeModel mseClusterType) {
            this.mseClusterType = mseClusterType;
        }

        public MseClusterModel getMseCluster() {
            return mseCluster;
        }

        public void setMseCluster(MseClusterModel mseCluster) {
            this.mseCluster = mseCluster;
        }

        public SeataGroupModel getSeataGroup() {
            return seataGroup;
        }

        public void setSeataGroup(SeataGroupModel seataGroup) {
            this.seataGroup = seataGroup;
        }

        public SeataInstanceModel getSeataInstance() {
            return seataInstance;
        }

        public void setSeataInstance(SeataInstanceModel seataInstance) {
            this.seataInstance = seataInstance;
        }

        /** -1: none; 0: the cloud's registry; 1: a custom one; 2: a local one; 3: subscription only. */
        public int getRegistryType() {
            return registryType;
        }

        public void setRegistryType(int registryType) {
            this.registryType = registryType;
        }

        public String getCustomRegistryAddress() {
            return customRegistryAddress;
        }

        public void setCustomRegistryAddress(String customRegistryAddress) {
            this.customRegistryAddress = customRegistryAddress;
        }

        public LocalRegistry getLocalRegistry() {
            return localRegistry;
        }

        public void setLocalRegistry(LocalRegistry localRegistry) {
            this.localRegistry = localRegistry;
        }

        public boolean isSubscribeOnly() {
            return subscribeOnly;
        }

        public void setSubscribeOnly(boolean subscribeOnly) {
            this.subscribeOnly = subscribeOnly;
        }

        public boolean isEnableFlowControl() {
            return enableFlowControl;
        }

        public void setEnableFlowControl(boolean enableFlowControl) {
            this.enableFlowControl = enableFlowControl;
        }

        public String getServerPort() {
            return serverPort;
        }

        public void setServerPort(String serverPort) {
            this.serverPort = serverPort;
        }

        public String getProxyProfileId() {
            return proxyProfileId;
        }

        public void setProxyProfileId(String proxyProfileId) {
            this.proxyProfileId = proxyProfileId;
        }

        public String getSshGatewayIp() {
            return sshGatewayIp;
        }

        public void setSshGatewayIp(String sshGatewayIp) {
            this.sshGatewayIp = sshGatewayIp;
        }

        public String getSshUser() {
            return sshUser;
        }

        public void setSshUser(String sshUser) {
            this.sshUser = sshUser;
        }

        public String getSshPassword() {
            return sshPassword;
        }

        public void setSshPassword(String sshPassword) {
            this.sshPassword = sshPassword;
        }

        public String getVmOption() {
            return vmOption;
        }

        public void setVmOption(String vmOption) {
            this.vmOption = vmOption;
        }

        public EdasServiceConnectAdvanceModel getAdvanceModel() {
            return advanceModel;
        }

        public void setAdvanceModel(EdasServiceConnectAdvanceModel advanceModel) {
            this.advanceModel = advanceModel;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<String> getMessages() {
            return messages;
        }

        public void setMessages(List<String> messages) {
            this.messages = messages;
        }
    }
}
