// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

/** The format of a request or response body. */
public enum FormatType {
    XML, JSON, RAW, FORM
}
