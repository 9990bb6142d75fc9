/*
 * Holds the settings for an upload-style deploy: the target kind, location, path or URL, commands
 * run before and after, and the target machines. Targets are host ids or two parallel lists of
 * accounts and ECS instances; getEcsAccountPairList pairs the lists by index, and
 * saveEcsAccountPairList splits pairs back so the lists stay aligned. The lists start null, and
 * migrateIfNeeded creates them from the older single-machine fields (address, hostTagId,
 * accountModel, ecsInstance). Those deprecated fields and accessors remain so older data can still
 * be read.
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

/**
 * UploadDeployModel data
 */
public class UploadDeployModel extends BaseDeployModel {
    /**
     * Shared by all instances; it only records debug messages when stored data is inconsistent or
     * migration cannot finish.
     */
    private static Logger logger = LogManager.getLogger(UploadDeployModel.class);

    /**
     * Chooses the branch migrateIfNeeded takes; null is treated as a model that was never set up.
     */
    private MachineType type;
    private String location;
    private String pathOrUrl;

    private String beforeCommand;
    private String afterCommand;

    private BuildType uploadType;

    /**
     * ids of the target hosts.
     */
    private List<Integer> hostIds;

    /**
     * Parallel to ecsInstances: entry i is the account for ecsInstances entry i, which is why the
     * pair accessors require equal sizes.
     */
    private List<AccountModel> accountModels;

    private List<EcsInstance> ecsInstances;

    private String terminalCommand;
    private boolean autoOpen;

    private int defaultTabIdx = 0;

    /**
     * machine, account pairs.
     *
     * @return ecs account pair list
     */
    public List<Pair<AccountModel, EcsInstance>> getEcsAccountPairList() {
        // Any null or empty list, or differing sizes, makes index pairing meaningless, so an empty
        // list is returned rather than null; for example, 3 instances with 2 accounts yield no
        // pairs at all.
        if (ecsInstances == null || ecsInstances.isEmpty() || accountModels == null || accountModels.isEmpty()
                || accountModels.size() != ecsInstances.size()) {
            logger.debug("Upload model data error");
            return new ArrayList<>();
        }
        List<Pair<AccountModel, EcsInstance>> accountModelEcsInstancesPairList = new ArrayList<>();
        // Pairs by index: accounts [a0, a1] and instances [e0, e1] give [(a0, e0), (a1, e1)] in a
        // new list, so adding or removing entries in it leaves the model's lists unchanged.
        for (int i = 0; i < ecsInstances.size(); i++) {
            accountModelEcsInstancesPairList.add(new ImmutablePair<>(accountModels.get(i), ecsInstances.get(i)));
        }
        return accountModelEcsInstancesPairList;
    }

    /**
     * setter
     *
     * @param accountModelEcsInstancesPairList ecs instances with account
     */
    public void saveEcsAccountPairList(List<Pair<AccountModel, EcsInstance>> accountModelEcsInstancesPairList) {
        // Both lists are rebuilt from the same pairs in the same order, which keeps index i
        // aligned for getEcsAccountPairList; a null argument throws NullPointerException, and an
        // empty one leaves both lists empty.
        this.ecsInstances = accountModelEcsInstancesPairList.stream()
                .map(Pair::getRight).collect(Collectors.toList());
        this.accountModels = accountModelEcsInstancesPairList.stream()
                .map(Pair::getLeft).collect(Collectors.toList());
    }

    /**
     * migrate payload from the old data, which only had one machine, into the machine lists.
     * if data is not initialized, the lists are initialized here.
     */
    public void migrateIfNeeded() {
        // data is not initialized
        if (type == null) {
            // A model with no type gets empty, non-null lists for all three targets, and nothing
            // is migrated.
            this.ecsInstances = new ArrayList<>();
            this.accountModels = new ArrayList<>();
            this.hostIds = new ArrayList<>();
            return;
        }
        switch (type) {
            case ECS:
                // Filled lists of equal size are taken as already migrated and left untouched, so
                // repeated calls change nothing.
                if (ecsInstances != null && !ecsInstances.isEmpty() && accountModels != null
                        && !accountModels.isEmpty() && accountModels.size() == ecsInstances.size()) {
                    break;
                }
                // Anything else is replaced by empty lists first, so each early return below
                // leaves the ECS lists empty rather than mismatched.
                this.ecsInstances = new ArrayList<>();
                this.accountModels = new ArrayList<>();

                // instance is not initialized
                if (this.ecsInstance == null || this.ecsInstance.getInstanceId() == null) {
                    // The old ecsInstance starts as a new EcsInstance, so a missing instance id,
                    // not only null, marks it as never filled in.
                    logger.debug("data is corrupted, please delete and created again");
                    return;
                }
                AccountModel newAccount;
                // The old account is reused only if it names a profile; otherwise the default
                // account is used, and if there is none, no pair is added.
                if (this.accountModel != null && this.accountModel.getProfileName() != null) {
                    newAccount = this.accountModel;
                } else {
                    newAccount = AccountUtils.getDefaultAccount();
                    if (newAccount == null) {
                        logger.debug("no account available when migrate old deploy model");
                        return;
                    }
                }
                // Adding one of each keeps the two lists the same length, with exactly one pair.
                ecsInstances.add(this.ecsInstance);
                accountModels.add(newAccount);
                break;
            case HOST:
                // Existing host ids are kept; a null or empty list falls through to migration from
                // the old address.
                if (hostIds != null && !hostIds.isEmpty()) {
                    break;
                }
                // migrate host data
                hostIds = new ArrayList<>();
                // The new empty list stays even without an address, so callers see no ids rather
                // than null.
                if (address == null) {
                    logger.debug("migrate data error, old model doesn't have address");
                    return;
                }
                List<Host> hosts;
                try {
                    // Looks up hosts through the host service, passing the old hostTagId and
                    // address.
                    hosts = ServiceManager.getService(PersistService.class).getHostService()
                            .list(MachineType.HOST.id, 1, 99, hostTagId, address);
                } catch (Exception e) {
                    // A failed lookup is treated like an empty result, so migration ends with no
                    // host ids instead of throwing.
                    logger.debug("query host error", e);
                    hosts = new ArrayList<>();
                }
                // Only the first match is used, even when several hosts come back.
                if (!hosts.isEmpty()) {
                    hostIds.add(hosts.get(0).getId());
                } else {
                    logger.debug("migrate data error, no host found");
                }
                break;
            // Other machine types are not migrated and leave every list as it was.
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

    /**
     * Old single-host tag, read only by the host lookup in migrateIfNeeded.
     */
    @Deprecated
    private int hostTagId;

    /**
     * old single account, kept for migration.
     */
    @Deprecated
    private AccountModel accountModel;

    /**
     * Old single ECS target, the source of the one pair that migrateIfNeeded can create.
     */
    @Deprecated
    private EcsInstance ecsInstance = new EcsInstance();

    /**
     * getter.
     *
     * @return host tag id
     * @deprecated
     */
    @Deprecated
    public int getHostTagId() {
        return hostTagId;
    }

    /**
     * setter.
     *
     * @param hostTagId tag id
     * @deprecated
     */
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

    /**
     * setter.
     *
     * @param autoOpen whether to auto open
     */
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
    private int tagId;

    /**
     * getter.
     *
     * @return tag id
     * @deprecated
     */
    @Deprecated
    public int getTagId() {
        return tagId;
    }

    /**
     * setter.
     *
     * @param tagId id
     * @deprecated
     */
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

    /**
     * Old single host address; migrateIfNeeded turns it into a host id and skips host migration
     * when it is null.
     */
    @Deprecated
    private String address;

    /**
     * getter.
     *
     * @return get host address.
     * @deprecated
     */
    @Deprecated
    public String getAddress() {
        return address;
    }

    /**
     * setter.
     *
     * @param address address
     * @deprecated
     */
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

    /**
     * Stores the given list itself, so later changes by the caller show up in the model.
     */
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
