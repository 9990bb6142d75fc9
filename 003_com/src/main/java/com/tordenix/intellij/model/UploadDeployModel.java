/*
 * Holds the settings of an upload-and-deploy task that targets either hosts, by id, or
 * EcsInstances each paired with an account. The deprecated single-target fields address,
 * hostTagId, ecsInstance and accountModel hold an older layout that migrateIfNeeded converts into
 * the list fields hostIds, ecsInstances and accountModels. Until migrateIfNeeded runs, those lists
 * may be null. The two ECS lists are parallel, so index i of accountModels belongs to index i of
 * ecsInstances. getEcsAccountPairList and saveEcsAccountPairList convert between that layout and a
 * list of pairs.
 */
package com.tordenix.intellij.model;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.AccountUtils;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadDeployModel extends BaseDeployModel {

    private static Logger logger = LogManager.getLogger(UploadDeployModel.class);

    /**
     * Chooses which target lists migrateIfNeeded fills: HOST uses hostIds, ECS uses the parallel
     * instance and account lists.
     */
    private MachineType type;

    private String location;

    private String pathOrUrl;

    private String beforeCommand;

    private String afterCommand;

    private BuildType uploadType;

    @Deprecated
    private int tagId;

    /**
     * Passed as a filter to the host lookup when an old host target is migrated.
     */
    @Deprecated
    private int hostTagId;
    /**
     * The old single host address; migration looks it up to find a host id.
     */
    @Deprecated
    private String address;
    @Deprecated
    private AccountModel accountModel;
    /**
     * Starts as an empty EcsInstance, not null, so migration of unset data stops at the
     * instance-id check.
     */
    @Deprecated
    private EcsInstance ecsInstance = new EcsInstance();

    private List<Integer> hostIds;

    /**
     * Parallel to ecsInstances; the account at index i is used for the instance at index i.
     */
    private List<AccountModel> accountModels;
    private List<EcsInstance> ecsInstances;

    private String terminalCommand;

    private boolean autoOpen;

    private int defaultTabIdx = 0;

    /**
     * Returns an empty list, and logs at debug, when either list is null or empty or the sizes
     * differ, so 2 instances with 1 account give no pairs at all.
     */
    public List<Pair<AccountModel, EcsInstance>> getEcsAccountPairList() {
        if (ecsInstances == null || ecsInstances.isEmpty()
                || accountModels == null || accountModels.isEmpty()
                || accountModels.size() != ecsInstances.size()) {
            logger.debug("Upload model data error");
            return new ArrayList<>();
        }
        List<Pair<AccountModel, EcsInstance>> pairs = new ArrayList<>();
        for (int i = 0; i < ecsInstances.size(); i++) {
            pairs.add(new ImmutablePair<>(accountModels.get(i), ecsInstances.get(i)));
        }
        return pairs;
    }

    public void saveEcsAccountPairList(List<Pair<AccountModel, EcsInstance>> pairs) {
        // Both lists come from the same pairs in the same order, which keeps the index pairing;
        // the previous lists are replaced.
        ecsInstances = pairs.stream().map(Pair::getRight).collect(Collectors.toList());
        accountModels = pairs.stream().map(Pair::getLeft).collect(Collectors.toList());
    }


    /**
     * Converts the old single-target fields into the list fields, and does nothing more when the
     * lists already hold consistent data, so running it again is harmless.
     */
    public void migrateIfNeeded() {
        if (type == null) {
            // With no type set, all three lists are reset to empty, and any data they held is
            // dropped.
            ecsInstances = new ArrayList<>();
            accountModels = new ArrayList<>();
            hostIds = new ArrayList<>();
            return;
        }
        switch (type) {
            case HOST:
                // no need to migrate
                if (hostIds != null && !hostIds.isEmpty()) {
                    break;
                }
                // Set to empty before the lookup, so any failure below leaves an empty list rather
                // than null.
                hostIds = new ArrayList<>();
                if (address == null) {
                    logger.debug("migrate data error, old model doesn't have address");
                    return;
                }
                List<Host> hosts;
                // Any exception from the host service is logged and treated as no match.
                try {
                    hosts =
                            ServiceManager.getService(PersistService.class).getHostService().list(MachineType
                                            .HOST.id, 1,
                                    99,
                                    hostTagId,
                                    address);
                } catch (Exception e) {
                    logger.debug("query host error", e);
                    hosts = new ArrayList<>();
                }
                if (!hosts.isEmpty()) {
                    // Only the id of the first matching host is kept.
                    this.hostIds.add(hosts.get(0).getId());
                } else {
                    logger.debug("migrate data error, no host found");
                }
                break;
            case ECS:
                // no need to migrate
                if (ecsInstances != null && !ecsInstances.isEmpty()
                        && accountModels != null && !accountModels.isEmpty()
                        && accountModels.size() == ecsInstances.size()) {
                    break;
                }

                // Mismatched or partial lists are dropped before rebuilding, so the pairing starts
                // clean.
                ecsInstances = new ArrayList<>();
                accountModels = new ArrayList<>();
                // Without an instance id there is nothing to migrate, and both lists stay empty.
                if (ecsInstance == null || ecsInstance.getInstanceId() == null) {
                    logger.debug("data is corrupted, please delete and created again");
                    return;
                }
                AccountModel newAccount;
                // The old account is kept only if it has a profile name; otherwise the default
                // account is used, and without one the lists stay empty.
                if (accountModel != null && accountModel.getProfileName() != null) {
                    newAccount = accountModel;
                } else {
                    newAccount = AccountUtils.getDefaultAccount();
                    if (newAccount == null) {
                        logger.debug("no account available when migrate old deploy model");
                        return;
                    }
                }
                // Added together, giving one-element lists that keep index 0 paired.
                this.ecsInstances.add(ecsInstance);
                this.accountModels.add(newAccount);
                break;
            // Any other type leaves the lists untouched.
            default:
                break;
        }
    }

    public int getDefaultTabIdx() {
        return defaultTabIdx;
    }

    public void setDefaultTabIdx(int defaultTabIdx) {
        this.defaultTabIdx = defaultTabIdx;
    }

    @Deprecated
    public int getHostTagId() {
        return hostTagId;
    }

    @Deprecated
    public void setHostTagId(int hostTagId) {
        this.hostTagId = hostTagId;
    }

    public String getTerminalCommand() {
        return terminalCommand;
    }

    public void setTerminalCommand(String terminalCommand) {
        this.terminalCommand = terminalCommand;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    @Deprecated
    public EcsInstance getEcsInstance() {
        return ecsInstance;
    }

    @Deprecated
    public void setEcsInstance(EcsInstance ecsInstance) {
        this.ecsInstance = ecsInstance;
    }

    public MachineType getType() {
        return type;
    }

    public void setType(MachineType type) {
        this.type = type;
    }

    @Deprecated
    public int getTagId() {
        return tagId;
    }

    @Deprecated
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPathOrUrl() {
        return pathOrUrl;
    }

    public void setPathOrUrl(String pathOrUrl) {
        this.pathOrUrl = pathOrUrl;
    }

    public String getBeforeCommand() {
        return beforeCommand;
    }

    public void setBeforeCommand(String beforeCommand) {
        this.beforeCommand = beforeCommand;
    }

    public String getAfterCommand() {
        return afterCommand;
    }

    public void setAfterCommand(String afterCommand) {
        this.afterCommand = afterCommand;
    }

    public BuildType getUploadType() {
        return uploadType;
    }

    public void setUploadType(BuildType uploadType) {
        this.uploadType = uploadType;
    }

    @Deprecated
    public String getAddress() {
        return address;
    }

    @Deprecated
    public void setAddress(String address) {
        this.address = address;
    }

    @Deprecated
    public AccountModel getAccountModel() {
        return accountModel;
    }

    @Deprecated
    public void setAccountModel(AccountModel accountModel) {
        this.accountModel = accountModel;
    }

    public List<Integer> getHostIds() {
        return hostIds;
    }

    public void setHostIds(List<Integer> hostIds) {
        this.hostIds = hostIds;
    }

    public List<AccountModel> getAccountModels() {
        return accountModels;
    }

    public void setAccountModels(List<AccountModel> accountModels) {
        this.accountModels = accountModels;
    }

    public List<EcsInstance> getEcsInstances() {
        return ecsInstances;
    }

    public void setEcsInstances(List<EcsInstance> ecsInstances) {
        this.ecsInstances = ecsInstances;
    }
}
