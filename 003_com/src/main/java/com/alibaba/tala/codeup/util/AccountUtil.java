/*
 * Returns the default account. When no account is configured, it schedules the account settings
 * dialog on the application thread and returns null, so every caller must handle a null result.
 */
package com.alibaba.tala.codeup.util;

import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.AccountUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ShowSettingsUtil;

public class AccountUtil {

    public static AccountModel checkAndFetchAccount() {
        if (!AccountUtils.hasAccount()) {
            ApplicationManager.getApplication().invokeLater(() -> ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class), ModalityState.defaultModalityState());
            return null;
        }
        AccountModel account = AccountUtils.getDefaultAccount();
        return account;
    }

}
