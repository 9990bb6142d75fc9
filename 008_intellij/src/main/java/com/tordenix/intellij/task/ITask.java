package com.tordenix.intellij.task;

/**
 * 任务接口
 */
public interface ITask {
    /**
     * 任务运行逻辑
     */
    void run() throws Exception;

    /**
     * 指出是否允许中途结束任务
     */
    boolean isCancellable();

    /**
     * 任务被取消时调用
     */
    void onCancel();
}
