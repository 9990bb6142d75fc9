// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.transform.UnmarshallerContext;

/** A response of an API call; the stand-in client hands back an empty one of the request's response type. */
public abstract class AcsResponse {

    public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
        return this;
    }
}
