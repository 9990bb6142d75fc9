// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.AcsResponse;

public class GetRepoListResponse extends AcsResponse {
}
