// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

import com.aliyun.oss.event.ProgressListener;

/** A request that may carry a progress listener. */
public abstract class WebServiceRequest {

    private ProgressListener progressListener;

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @SuppressWarnings("unchecked")
    public <T extends WebServiceRequest> T withProgressListener(ProgressListener progressListener) {
        setProgressListener(progressListener);
        return (T) this;
    }
}
