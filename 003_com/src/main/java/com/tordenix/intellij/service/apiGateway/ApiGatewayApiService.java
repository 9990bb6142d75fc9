/*
 * Queries the cloud API gateway for its regions and for the API groups in one region, using the
 * credentials of the currently selected account. Both public methods build a fresh client through
 * getAcsClientByReginId, send one describe request and return the list from the response. Any
 * failure, including a missing account, is printed and turned into a null return, so callers must
 * check for null rather than catch exceptions.
 */
package com.tordenix.intellij.service.apiGateway;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.cloudapi.model.v20160714.DescribeApiGroupsRequest;
import com.aliyuncs.cloudapi.model.v20160714.DescribeApiGroupsResponse;
import com.aliyuncs.cloudapi.model.v20160714.DescribeRegionsRequest;
import com.aliyuncs.cloudapi.model.v20160714.DescribeRegionsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.intellij.openapi.components.ServiceManager;

import java.util.List;

public class ApiGatewayApiService {


    /**
     * 通过region找分组
     */
    public List<DescribeApiGroupsResponse.ApiGroupAttribute> getApiGroupsByRegionId(String regionId) {
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByReginId(regionId);
            DescribeApiGroupsRequest request = new DescribeApiGroupsRequest();
            // getAcsResponse performs the remote call and throws on transport or service errors;
            // the catch below absorbs those.
            DescribeApiGroupsResponse response = ((IAcsClient) defaultAcsClient).getAcsResponse(request);
            return response.getApiGroupAttributes();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public List<DescribeRegionsResponse.Region> getAllRegions() {
        try {
            // A fixed region is used only to build a client, since the region list request is not
            // tied to a region chosen by the caller.
            DefaultAcsClient defaultAcsClient = getAcsClientByReginId("cn-hangzhou");
            DescribeRegionsRequest request = new DescribeRegionsRequest();
            DescribeRegionsResponse response = ((IAcsClient) defaultAcsClient).getAcsResponse(request);
            return response.getRegions();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }


    /**
     * 通过region拿到DefaultAcsClient
     */
    private DefaultAcsClient getAcsClientByReginId(String regionId) throws ClientException {
        // Region ids may carry a suffix after a colon; only the part before the first colon is
        // used, e.g. "cn-shanghai:x" becomes "cn-shanghai".
        if (regionId.contains(":")){
            regionId = regionId.split(":")[0];
        }
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        // Without a current account a ClientException is thrown, which both public callers catch
        // and turn into null.
        if (accountModel == null) {
            throw new ClientException("account is not configured");
        }
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        return new DefaultAcsClient(defaultProfile);
    }
}
