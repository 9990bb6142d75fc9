// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * No member here sets any field; the SDK fills them from the service's answer.
 */
public class ListNacosConfigsResponse extends AcsResponse {

    private List<NacosConfigForListModel> configurations;
    private Integer totalCount;

    public List<NacosConfigForListModel> getConfigurations() {
        return configurations;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public static class NacosConfigForListModel {

        private String appName;
        private String dataId;
        private String group;

        public String getAppName() {
            return appName;
        }

        public String getDataId() {
            return dataId;
        }

        public String getGroup() {
            return group;
        }
    }
}
