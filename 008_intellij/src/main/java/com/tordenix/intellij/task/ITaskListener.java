/*
 * Callback contract notified with a TaskEvent once a task completes.
 */
package com.tordenix.intellij.task;

import java.util.EventListener;

public interface ITaskListener extends EventListener {

    /**
     * 任务完成
     */
    void onComplete(TaskEvent event);
}
