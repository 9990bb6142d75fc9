/*
 * Fetches the organizations the current account belongs to from the devops API and converts them
 * to DevopsOrganization objects. listUserOrganization builds a client from the current account's
 * credentials in the default region and points the request at the fixed devops endpoint. It then
 * serializes the response payload to JSON text and parses it back as a DevopsEnterprise list
 * before converting each entry. Every failure path returns the list built so far instead of
 * throwing: a false or null success flag, missing data, or any Throwable. That list is empty
 * unless the failure happens during conversion. A synchronized static getInstance hands out one
 * shared instance.
 */
package com.tordenix.intellij.service.devops.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;
import com.alibaba.tala.codeup.model.entity.resp.DevopsEnterprise;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.service.devops.DevopsService;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.RpcAcsRequest;
import com.aliyuncs.devops_rdc.model.v20200303.ListUserOrganizationRequest;
import com.aliyuncs.devops_rdc.model.v20200303.ListUserOrganizationResponse;
import com.aliyuncs.profile.DefaultProfile;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Devops service implementation
 *
 * @Description Devops service implementation
 */

public class DevopsServiceImpl implements DevopsService {

    private static Logger logger = LogManager.getLogger(DevopsServiceImpl.class);

    private static final String DEFAULT_REGION_ID = "cn-hangzhou";

    private static final String DEVOPS_ENDPOINT = "api-devops.cn-hangzhou.aliyuncs.com";

    /**
     * Lazily created shared instance; getInstance is the only place that assigns it.
     */
    private static DevopsService devopsService = null;

    @Override
    public List<DevopsOrganization> listUserOrganization() {
        List<DevopsOrganization> organizations = new ArrayList<>();
        try {
            IAcsClient client = getDevopsClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return organizations;
            }

            ListUserOrganizationRequest listUserOrganizationRequest = new ListUserOrganizationRequest();
            initDevopsRequest(listUserOrganizationRequest);

            ListUserOrganizationResponse response = client.getAcsResponse(listUserOrganizationRequest);
            // A null success flag is treated the same as false: the response is logged and an
            // empty list is returned.
            if (response.getSuccess() == null || !response.getSuccess()) {
                logger.info("listUserOrganization response is not success. response = {}", response);
                return organizations;
            }

            Object dataObj = response.getObject();

            if (dataObj == null) {
                logger.info("listUserOrganization response data is empty. response = {}", response);
                return organizations;
            }

            // The payload arrives as a plain Object, so it goes through JSON text to be mapped
            // field by field onto DevopsEnterprise.
            String jsonStr = JSON.toJSONString(dataObj);

            List<DevopsEnterprise> enterprises = JSON.parseArray(jsonStr, DevopsEnterprise.class);

            for (DevopsEnterprise devopsEnterprise : enterprises) {
                organizations.add(AoneConverter.convert(devopsEnterprise));
            }


            return organizations;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("listUserOrganization response data is empty.");
            return organizations;
        }
    }

    private IAcsClient getDevopsClientByRegionId(String regionId) {
        // A null or empty region falls back to the default region.
        if (StringUtils.isEmpty(regionId)) {
            regionId = DEFAULT_REGION_ID;
        }

        // Credentials are read from the application-level AccountStore on every call, and a new
        // client is built each time, so a switch of the current account takes effect on the next
        // request.
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();

        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        IAcsClient client = new DefaultAcsClient(defaultProfile);

        return client;
    }

    private void initDevopsRequest(RpcAcsRequest roaAcsRequest) {
        // Setting the endpoint explicitly sends the request to the fixed devops host, whatever
        // region the client profile uses.
        roaAcsRequest.setSysEndpoint(DEVOPS_ENDPOINT);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DevopsService getInstance() {
        if (devopsService == null) {
            devopsService = new DevopsServiceImpl();
        }

        return devopsService;
    }
}
