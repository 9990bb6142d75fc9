/*
 * Keeps the access key profiles and the default profile as an IntelliJ persistent component saved
 * in alibaba-toolkit-account.xml. The platform saves whatever getState returns, which is the live
 * model, so edits made through getModel are saved with it.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.AccountWrapper;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The cloud accounts (access key profiles) and the one in use.
 */
@State(name = "AccountStore", storages = {
    @Storage("alibaba-toolkit-account.xml")
})
public class AccountStore implements PersistentStateComponent<AccountWrapper> {
    private AccountWrapper model = new AccountWrapper();

    @Override
    public AccountWrapper getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull AccountWrapper state) {
        // Copies the loaded values into the existing model instead of replacing it, so references
        // obtained earlier from getModel see them.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized AccountWrapper getModel() {
        return model;
    }

    public synchronized void setModel(AccountWrapper model) {
        this.model = model;
    }
}
