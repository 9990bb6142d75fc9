/*
 * Builds a RosService client from the default account's key and secret, fixed to the cn-beijing
 * region, or returns null when no account is configured.
 */
package com.tordenix.intellij.project.ros.utils;

import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.AccountUtils;

public class CommonsUtils {

    /**
     * Init RosSDK
     *
     * @return rosService
     */
    public static RosService serviceSDK() {
        if (!AccountUtils.hasAccount()) {
            return null;
        }
        AccountModel curAccount = AccountUtils.getDefaultAccount();
        return new RosService(curAccount.getAk(), curAccount.getSecret(), "cn-beijing");
    }

}
