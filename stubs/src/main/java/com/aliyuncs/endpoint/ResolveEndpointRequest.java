// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.endpoint;

/** What an endpoint is looked up for: a region and a product. */
public class ResolveEndpointRequest {

    public final String regionId;
    public final String productCode;

    public ResolveEndpointRequest(String regionId, String productCode) {
        this.regionId = regionId;
        this.productCode = productCode;
    }
}
