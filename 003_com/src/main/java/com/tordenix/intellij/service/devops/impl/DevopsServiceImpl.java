/*
 * Lists the organizations the current account belongs to through the devops API, converting each
 * enterprise entry into a DevopsOrganization. listUserOrganization builds a client for the default
 * region, points the request at the fixed devops host with short timeouts, and turns the
 * response's untyped object into a typed list by writing it to JSON and parsing it back. Every
 * exit path returns a list, never null, so callers can iterate the result directly. getInstance
 * hands out one shared, lazily created instance.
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

public class DevopsServiceImpl implements DevopsService {
    private static Logger logger = LogManager.getLogger(DevopsServiceImpl.class);

    /**
     * 可用region-id
     */
    private static final String DEFAULT_REGION_ID = "cn-hangzhou";
    private static final String DEVOPS_ENDPOINT = "api-devops.cn-hangzhou.aliyuncs.com";


    /**
     * Set once by getInstance and then returned to every later caller.
     */
    private static DevopsService devopsService;
    /**
     * 获取用户所属企业列表
     */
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
            // Connect and read timeouts are each 3000 ms, so an unreachable service fails fast
            // into the catch below instead of blocking the caller.
            listUserOrganizationRequest.setSysConnectTimeout(3000);
            listUserOrganizationRequest.setSysReadTimeout(3000);

            ListUserOrganizationResponse response = client.getAcsResponse(listUserOrganizationRequest);

            // getSuccess returns a Boolean that may be null; null is treated as failure, and
            // unboxing happens only after the null check.
            if (response.getSuccess() != null && response.getSuccess()) {
                Object result = response.getObject();

                if (result == null) {
                    logger.info("listUserOrganization response data is empty. response = {}", response);
                    return organizations;
                }

                // The object field carries no declared element type, so it is round-tripped
                // through JSON text to map its fields onto DevopsEnterprise by name.
                String jsonStr = JSON.toJSONString(result);
                List<DevopsEnterprise> enterprises = JSON.parseArray(jsonStr, DevopsEnterprise.class);
                for (DevopsEnterprise devopsEnterprise : enterprises) {
                    organizations.add(AoneConverter.convert(devopsEnterprise));
                }
            } else {
                logger.info("listUserOrganization response is not success. response = {}", response);
            }

            return organizations;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("listUserOrganization response data is empty.");
            return organizations;
        }
    }


    /**
     * 获取 devops acs client
     */
    private IAcsClient getDevopsClientByRegionId(String regionId) {
        // A null or empty region falls back to cn-hangzhou.
        if (StringUtils.isEmpty(regionId)) {
            regionId = DEFAULT_REGION_ID;
        }
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());

        return new DefaultAcsClient(defaultProfile);
    }

    private void initDevopsRequest(RpcAcsRequest roaAcsRequest) {
        // Setting the endpoint explicitly sends the request to the fixed devops host, whatever
        // region the client's profile names.
        roaAcsRequest.setSysEndpoint(DEVOPS_ENDPOINT);
    }

    /**
     * synchronized makes concurrent first calls share one instance instead of each creating its
     * own.
     */
    public static synchronized DevopsService getInstance() {
        if (devopsService == null) {
            devopsService = new DevopsServiceImpl();
        }

        return devopsService;
    }
}
