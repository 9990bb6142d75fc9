/*
 * Runs the plugin's startup work when the IDE creates this application component. It first makes
 * sure a device id is stored and records usage events. Then, if the stored postman settings are
 * enabled, it finds the saved account whose profile name matches and turns on the online service
 * in the background. The device id check comes before the STARTUP event, so a first launch records
 * NEWUSER ahead of it. The service and its credentials are kept in PostmanServiceProperty only
 * when the remote call succeeds.
 */
package com.tordenix.intellij.core;

import com.alibaba.middleware.ladybug.core.connect.domain.AuthInfoDO;
import com.alibaba.middleware.ladybug.core.connect.domain.BaseResult;
import com.alibaba.middleware.ladybug.core.connect.service.PostmanOnlineConnectService;
import com.tordenix.commons.util.settings.GlobalConfigs;
import com.tordenix.commons.util.settings.PostmanSettings;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.PostmanServiceProperty;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.RdsUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ServiceManager;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class AlibabaCloudToolkit implements ApplicationComponent {

    /**
     * Shared by all instances; it only logs the failure message from the background enable call.
     */
    private static Logger logger = LogManager.getLogger(AlibabaCloudToolkit.class);

    @Override
    @NotNull
    public String getComponentName() {
        return "Alibaba Cloud Toolkit";
    }

    @Override
    public void initComponent() {

        // An absent id marks a first launch: a random UUID is stored under DEVICE_ID and a NEWUSER
        // event is added, so later launches skip straight to STARTUP.
        Optional<String> deviceId = StorageUtils.getValue(IConstants.DEVICE_ID);
        if (!deviceId.isPresent()) {
            UUID uuid = UUID.randomUUID();
            StorageUtils.setValue(IConstants.DEVICE_ID, uuid.toString());
            RDataHelper.getInstance().addREvent(new RDataModel.REvent(RDataModel.RecordPoint.NEWUSER, null));
        }
        RDataHelper.getInstance().addREvent(new RDataModel.REvent(RDataModel.RecordPoint.STARTUP, null));
        RdsUtils.addRdsSaleLabel();
        // init enable state when startup AlibabaCloudToolkit
        PostmanSettings postmanSettings = StorageUtils.getValue(GlobalConfigs.PostmanSettings);
        // When the setting is off, startup stops here and no account lookup or remote call
        // happens.
        if (postmanSettings.isEnabled()) {
            // findAny returns one matching account, so if several saved accounts share the profile
            // name, which one is used is not fixed; no match skips the connection silently.
            Optional<AccountModel> accountOpt =
            AccountUtils.getAllAccounts().stream()
            .filter(accountModel -> {
                return accountModel.getProfileName().equals(postmanSettings.getProfileName());
            }).findAny();
            if (accountOpt.isPresent()) {
                // The matched account's access key and secret go into one auth object, which is
                // used for the remote call and later stored with the service.
                AuthInfoDO authInfoDO = new AuthInfoDO();
                authInfoDO.setAk(accountOpt.get().getAk());
                authInfoDO.setSk(accountOpt.get().getSecret());
                final PostmanOnlineConnectService service = PostmanOnlineConnectService.newInstance();
                // The remote enable call runs through runInBackground instead of inside
                // initComponent itself.
                ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                    BaseResult<Boolean> result = service.enablePostmanOnline(authInfoDO);
                    // On success the service and its auth info are stored together as an
                    // ImmutablePair in the application-level PostmanServiceProperty; on failure
                    // only a debug message is written and nothing is stored.
                    if (result.isSuccess()) {
                        PostmanServiceProperty postmanServiceProperty = ServiceManager.getService(PostmanServiceProperty.class);
                        postmanServiceProperty.set(new ImmutablePair<>(service, authInfoDO));
                    } else {
                        logger.debug(result.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Holds no cleanup, so the stored service pair is not cleared here.
     */
    @Override
    public void disposeComponent() {

    }
}
