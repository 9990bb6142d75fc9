/*
 * Keeps the review platform's logged-in account and its private token in tala-codeup.xml, the file
 * the application setting also uses. Other code reaches the one instance through getInstance; the
 * getters wrap nulls in Optional, so an empty result means no login or no token.
 */
package com.alibaba.tala.codeup.setting;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The code review platform account of the logged-in user and its private token.
 */
@State(name = "AoneSetting", storages = @Storage("tala-codeup.xml"))
public class AoneSetting implements PersistentStateComponent<AoneSetting> {

    private AoneUser loginUser;

    private String privateToken;

    public static AoneSetting getInstance() {
        return ServiceManager.getService(AoneSetting.class);
    }

    @Override
    public AoneSetting getState() {
        // The component is its own state, so the platform saves these fields as they are.
        return this;
    }

    @Override
    public void loadState(@NotNull AoneSetting state) {
        // Copies the loaded values into this instance, which getInstance hands out.
        loginUser = state.loginUser;
        privateToken = state.privateToken;
    }

    /**
     * Empty until a user is set or loaded.
     */
    public Optional<AoneUser> getLoginUser() {
        return Optional.ofNullable(loginUser);
    }

    public void setLoginUser(AoneUser loginUser) {
        this.loginUser = loginUser;
    }

    public Optional<String> getPrivateToken() {
        return Optional.ofNullable(privateToken);
    }

    public void setPrivateToken(String privateToken) {
        this.privateToken = privateToken;
    }
}
