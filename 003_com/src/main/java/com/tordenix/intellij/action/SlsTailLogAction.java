/*
 * Toggle action that, while on, polls the log view from one background thread: each pass resets
 * the query, reloads the newest log items, scrolls to the top, then sleeps for the interval. The
 * selected flag is shared between the thread that flips it and the worker loop that reads it, so
 * clearing it through setSelected or stop ends the loop after its current pass. setContent must be
 * called before switching on, because the loop uses the content without a null check.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.jetbrains.annotations.NotNull;

public class SlsTailLogAction extends ToggleAction {

    private Logger logger = Logger.getInstance(SlsTailLogAction.class);
    private SlsLogContent content;
    private ThreadPoolExecutor threadPoolExecutor;
    // 是否选中
    private boolean isSelected = false;
    /**
     * Delay between refresh passes in milliseconds, so 5000 means one reload about every five
     * seconds.
     */
    private int interval = 5000;

    public SlsTailLogAction(String text, String desc, Icon icon) {
        super(text, desc, icon);
        // 初始化线程池
        threadPoolExecutor = new ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(100),
                new BasicThreadFactory.Builder().namingPattern("tailLog-process-%d").build(),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public SlsTailLogAction setContent(SlsLogContent content) {
        this.content = content;
        return this;
    }

    public void stop() {
        this.isSelected = false;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        return isSelected;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
        if (state) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Tail);
        }
        this.isSelected = state;
        // Starting only when no worker is active keeps a repeated switch-on from creating a second
        // loop beside the first.
        if (isSelected && threadPoolExecutor.getActiveCount() == 0) {
            try {
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (isSelected) {
                            // The try covers the whole pass, so a failed query or an interrupted
                            // sleep is logged and the loop goes on while the flag stays set.
                            try {
                                // 查询
                                content.initQuery();
                                PluginUtils.stat(EventTypeEnum.SLS_Log_Search_Tail);
                                content.loadLogItemList(true, null, null, -1, 0);
                                content.scrollToTop();
                                // 刷新间隔
                                Thread.sleep(interval);
                            } catch (Exception ex) {
                                logger.error("自动刷新失败", ex);
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                logger.error("启动自动刷新任务失败", ex);
            }
        }

    }

}
