// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.HttpResponse;

/** A client that sends API requests. */
public interface IAcsClient {

    <T extends AcsResponse> T getAcsResponse(AcsRequest<T> request) throws ServerException, ClientException;

    <T extends AcsResponse> HttpResponse doAction(AcsRequest<T> request) throws ServerException, ClientException;

    CommonResponse getCommonResponse(CommonRequest request) throws ServerException, ClientException;

    void shutdown();
}
