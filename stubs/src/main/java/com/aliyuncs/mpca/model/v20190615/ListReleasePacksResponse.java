// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mpca.model.v20190615;

import com.aliyuncs.AcsResponse;

public class ListReleasePacksResponse extends AcsResponse {

    public static class ReleasePack {

        private String versionNo;

        public String getVersionNo() {
            return versionNo;
        }

        public void setVersionNo(String versionNo) {
            this.versionNo = versionNo;
        }
    }
}
