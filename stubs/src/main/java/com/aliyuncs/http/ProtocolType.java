// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

/** The protocol a request is sent with. */
public enum ProtocolType {
    HTTP, HTTPS
}
