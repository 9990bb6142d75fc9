/*
 * Application-wide settings of the review client, kept in tala-codeup.xml: three server addresses,
 * the logged-in user, the current assignee, the stored review groups, the filter visibility map
 * and two switches. Other code reaches the one instance through getInstance and reads or changes
 * it in place. The group methods keep at most one group marked default when groups change only
 * through them: addWorkGroupSetting marks a group default only when the list is empty, and
 * setDefaultGroup clears the flag on every group except the one matched.
 */
package com.alibaba.tala.codeup.setting;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Application-wide settings of the review client: servers, the logged-in user, work groups and the
 * filter visibility. The server addresses default to the system property "tala.server" when it is
 * set.
 */
@State(name = "TalaForCodeupApplicationSetting", storages = @Storage("tala-codeup.xml"))
public class TalaForCodeupApplicationSetting implements PersistentStateComponent<TalaForCodeupApplicationSetting> {

    /**
     * Null while nobody is logged in.
     */
    public User loginUser;

    /**
     * All three addresses read the same property, so when tala.server is set, the API, review and
     * user servers all get that one value.
     */
    private String apiServer = System.getProperty("tala.server", "https://tala.example/");

    private String aoneServer = System.getProperty("tala.server", "https://codeup.example/");

    private String userServer = System.getProperty("tala.server", "https://ide.internal.example");

    private User currentAssignee;

    /**
     * Starts with the public test group, which every user may pick (the issue editor advises against
     * it); the filters and the issue list need at least one group.
     */
    private List<WorkGroupSetting> workGroupSettings = new ArrayList<>(List.of(new WorkGroupSetting("tala_public_test", null, true)));

    /**
     * Maps a filter key to whether it is shown; a key that is absent has no entry and returns null
     * from get.
     */
    private Map<String, Boolean> filterSettings = new HashMap<>();

    private boolean issueRemindByDefault = true;

    private boolean enableTasks = true;

    public static TalaForCodeupApplicationSetting getInstance() {
        return ServiceManager.getService(TalaForCodeupApplicationSetting.class);
    }

    @Override
    public TalaForCodeupApplicationSetting getState() {
        // The component is its own state, so the platform saves these fields as they are.
        return this;
    }

    @Override
    public void loadState(@NotNull TalaForCodeupApplicationSetting state) {
        // Loaded values replace every field, the initial public test group included; null group or
        // filter collections become empty ones, so a stored state without groups starts with no
        // group at all.
        loginUser = state.loginUser;
        apiServer = state.apiServer;
        aoneServer = state.aoneServer;
        userServer = state.userServer;
        currentAssignee = state.currentAssignee;
        workGroupSettings = state.workGroupSettings == null ? new ArrayList<>() : state.workGroupSettings;
        filterSettings = state.filterSettings == null ? new HashMap<>() : state.filterSettings;
        issueRemindByDefault = state.issueRemindByDefault;
        enableTasks = state.enableTasks;
    }

    public boolean isLogin() {
        // Same answer as getLoginUser().isPresent().
        return loginUser != null;
    }

    public Optional<User> getLoginUser() {
        return Optional.ofNullable(loginUser);
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    public Optional<User> getCurrentAssignee() {
        return Optional.ofNullable(currentAssignee);
    }

    public void setCurrentAssignee(User currentAssignee) {
        this.currentAssignee = currentAssignee;
    }

    public List<WorkGroupSetting> getWorkGroupSettings() {
        // Returns the live list, so a caller's changes alter the stored settings directly.
        return workGroupSettings;
    }

    public void setWorkGroupSettings(List<WorkGroupSetting> workGroupSettings) {
        // The list is kept as given; it must accept removeIf and add, because the group methods
        // change it in place.
        this.workGroupSettings = workGroupSettings;
    }

    /**
     * The stored group with this key.
     */
    public Optional<WorkGroupSetting> getGroup(String key) {
        // First group whose key equals the argument; empty when none matches.
        return workGroupSettings.stream().filter(x -> x.getKey().equals(key)).findFirst();
    }

    /**
     * Adds the group, replacing a stored one with the same key; the first group becomes the default.
     */
    public void addWorkGroupSetting(WorkGroupSetting setting) {
        // Removal comes first, so the new group replaces any old one with the same key instead of
        // sitting beside it.
        workGroupSettings.removeIf(x -> x.getKey().equals(setting.getKey()));
        // Tested after the removal: adding B to [A] leaves B non-default, while adding A again to
        // [A] empties the list first, so the new A becomes the default.
        setting.setDefault(workGroupSettings.isEmpty());
        workGroupSettings.add(setting);
    }

    public void removeWorkGroupSetting(WorkGroupSetting setting) {
        // Removing the default group leaves no default until setDefaultGroup is called.
        workGroupSettings.removeIf(x -> x.getKey().equals(setting.getKey()));
    }

    /**
     * Marks the group with this key as the only default.
     */
    public void setDefaultGroup(String key) {
        // A key that matches no group clears the default flag on every group.
        workGroupSettings.forEach(x -> x.setDefault(x.getKey().equals(key)));
    }

    public Map<String, Boolean> getFilterSettings() {
        // Returns the live map, so changes go straight into the stored settings.
        return filterSettings;
    }

    public void setFilterSettings(Map<String, Boolean> filterSettings) {
        this.filterSettings = filterSettings;
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getAoneServer() {
        return aoneServer;
    }

    public void setAoneServer(String aoneServer) {
        this.aoneServer = aoneServer;
    }

    public String getUserServer() {
        return userServer;
    }

    public void setUserServer(String userServer) {
        this.userServer = userServer;
    }

    public boolean isIssueRemindByDefault() {
        return issueRemindByDefault;
    }

    public void setIssueRemindByDefault(boolean issueRemindByDefault) {
        this.issueRemindByDefault = issueRemindByDefault;
    }

    public boolean isEnableTasks() {
        return enableTasks;
    }

    public void setEnableTasks(boolean enableTasks) {
        this.enableTasks = enableTasks;
    }
}
