// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mpca.model.v20190615;

import com.aliyuncs.AcsResponse;

public class ListWorkspacesResponse extends AcsResponse {

    public static class Workspace {
    }
}
