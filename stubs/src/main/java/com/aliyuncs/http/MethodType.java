// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

/** An HTTP method. */
public enum MethodType {
    GET, PUT, POST, DELETE, HEAD, OPTIONS
}
