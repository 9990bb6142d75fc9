// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.event;

/** Told of each step of a transfer. */
public interface ProgressListener {

    void progressChanged(ProgressEvent progressEvent);
}
