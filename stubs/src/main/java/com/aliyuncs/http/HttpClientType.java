// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

/** Which HTTP client a profile asks for. */
public enum HttpClientType {
    Compatible, ApacheHttpClient, OkHttp, Custom
}
