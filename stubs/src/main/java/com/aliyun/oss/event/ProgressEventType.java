// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.event;

/** What a progress event tells. */
public enum ProgressEventType {
    TRANSFER_STARTED_EVENT, REQUEST_BYTE_TRANSFER_EVENT, TRANSFER_COMPLETED_EVENT, TRANSFER_FAILED_EVENT
}
