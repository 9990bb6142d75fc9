/*
 * Plain holder for the outcome of applying a patch: a success flag, whether the patch may be
 * applied again, and the Context it ran with. Context has only a setter here, so nothing reads it
 * back.
 */
package com.tordenix.intellij.runner.edas.registry;

import com.tordenix.intellij.model.edas.registry.Context;

/**
 * pojo 打补丁的结果
 */
public class PatchResult {

    /**
     * 补丁patch成功与否
     */
    private boolean success;

    /**
     * 本次patch是否可重入
     */
    private boolean reentrant;

    /**
     * 本次patch的上下文
     */
    private Context context;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isReentrant() {
        return reentrant;
    }

    public void setReentrant(boolean reentrant) {
        this.reentrant = reentrant;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
