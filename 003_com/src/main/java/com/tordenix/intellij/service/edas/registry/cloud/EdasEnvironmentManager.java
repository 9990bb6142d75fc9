/*
 * Answers two questions from the account and endpoint stores: whether the current account uses the
 * fixed "edascore" credentials, and whether no EDAS endpoint is set.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

public class EdasEnvironmentManager {
    /**
     * True only when both the access key and the secret equal "edascore"; any exception, such as a
     * missing current account, is printed and gives false.
     */
    public static boolean isUsingCommunityVersion() {
        try {
            AccountStore accountStore = ServiceManager.getService(AccountStore.class);
            AccountWrapper accountWrapper = accountStore.getModel();
            AccountModel accountModel = accountWrapper.getCurrentAccount();
            return "edascore".equals(accountModel.getAk()) && "edascore".equals(accountModel.getSecret());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static boolean isUsingPublicVersion() {
        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();
        // A missing endpoint model and a blank endpoint both count as public.
        return endpointModel == null || StringUtils.isBlank(endpointModel.getEdasEndpoint());
    }
}
