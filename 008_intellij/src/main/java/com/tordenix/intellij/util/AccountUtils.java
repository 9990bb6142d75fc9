/*
 * Reads the current account from the AccountStore service. hasAccount is true exactly when
 * getDefaultAccount returns non-null.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.intellij.openapi.components.ServiceManager;

public class AccountUtils {

    public static boolean hasAccount() {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        AccountModel accountModel = wrapper.getCurrentAccount();
        return accountModel != null;
    }

    /**
     * Returns null when no current account is set. Each call looks up the service again.
     */
    public static AccountModel getDefaultAccount() {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        return wrapper.getCurrentAccount();
    }
}
