// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.endpoint;

import com.aliyuncs.exceptions.ClientException;

/** Finds the host a request goes to. */
public interface EndpointResolver {

    String resolve(ResolveEndpointRequest request) throws ClientException;
}
