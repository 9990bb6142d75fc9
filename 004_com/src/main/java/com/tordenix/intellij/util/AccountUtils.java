/*
 * Reads the account settings held by the AccountStore application service. Each call fetches the
 * service and its model again, so results reflect the store at the time of the call.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountUtils {
    /**
     * True only when the store names a current account; getDefaultAccount returns that same
     * account, or null.
     */
    public static boolean hasAccount() {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        AccountModel accountModel = wrapper.getCurrentAccount();
        return accountModel != null;
    }

    public static AccountModel getDefaultAccount() {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        return wrapper.getCurrentAccount();
    }

    @NotNull
    public static List<AccountModel> getAllAccounts() {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        // The map's values are copied into a new list, so callers can change the list without
        // touching the store.
        return new ArrayList<>(accountStore.getModel().getAllAccount().values());
    }
}
