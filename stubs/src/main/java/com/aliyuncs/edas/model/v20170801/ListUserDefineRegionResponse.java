// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Nothing in this stub assigns these fields or those of UserDefineRegionEntity, so each getter
 * returns null.
 */
public class ListUserDefineRegionResponse extends AcsResponse {

    private Integer code;
    private String message;
    private String requestId;
    private List<UserDefineRegionEntity> userDefineRegionList;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<UserDefineRegionEntity> getUserDefineRegionList() {
        return userDefineRegionList;
    }

    public static class UserDefineRegionEntity {

        private String regionId;
        private String regionName;
        private String userId;

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getUserId() {
            return userId;
        }
    }
}
