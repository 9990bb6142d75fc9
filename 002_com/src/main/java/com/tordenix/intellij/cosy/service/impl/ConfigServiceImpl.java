/*
 * Applies the cloud and local completion switches to the persisted settings and refreshes the
 * status bar. When checkCosy passes for the project, it then pushes the stored parameters to the
 * Cosy service. The local switch also reports a statistic on a background thread. When disabling,
 * it then kills the Cosy process and calls checkCosy again.
 */
package com.tordenix.intellij.cosy.service.impl;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.cosy.search.asyn.TrackThreadService;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.ConfigService;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.track.ReportStatistic;
import com.tordenix.intellij.cosy.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.cosy.util.ApplicationUtil;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.openapi.project.Project;

public class ConfigServiceImpl implements ConfigService {
    /**
     * Tracker that sends the local completion switch statistic.
     */
    TrackThreadService trackThreadService = new TrackThreadService();

    @Override
    public void configCloudCompletionSwitch(Project project, boolean enable) {
        // If getState returns null, nothing happens: no setting change, no status bar refresh and
        // no push.
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            ChangeUserSettingParams params = setting.getParameter();
            // Enabling sets both the cloud flag and its auto-trigger; disabling clears only
            // auto-trigger, so with cloud enabled and enable=false the cloud flag stays true and
            // autoTrigger becomes false.
            if (enable){
                params.getCloud().setEnable(enable);
            }
            params.getCloud().getAutoTrigger().setEnable(enable);
            // The status bar is refreshed whether or not checkCosy succeeds afterwards.
            CosyStatusBarWidget.updateStatusBar(null, project);
            if (Cosy.INSTANCE.checkCosy(project)) {
                Cosy.INSTANCE.updateConfig(params);
            }
        }
    }

    @Override
    public void configLocalCompletionSwitch(Project project, boolean enable) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // Only enabling changes a setting field in this method; disabling leaves the setting
            // as it is.
            if (enable){
                setting.setManualOpenLocalModel(true);
            }
            ChangeUserSettingParams params = setting.getParameter();
            CosyStatusBarWidget.updateStatusBar(null, project);
            if (Cosy.INSTANCE.checkCosy(project)) {
                Cosy.INSTANCE.updateConfig(params);
                // Reporting and the restart run on another thread, so the two one-second sleeps do
                // not block the caller.
                ThreadUtil.execute(() -> {
                    ReportStatistic reportStatistic = new ReportStatistic(0L, TrackEventTypeEnum.CODE_COMPLETION_SWITCH.getName(), "", 0, 0, 0,
                            enable ? "enabled" : "disabled");
                    trackThreadService.execute(project, reportStatistic);
                    if(!enable){
                        // Waits 1 s after reporting, kills the process, then waits another 1 s
                        // before calling checkCosy.
                        ThreadUtil.sleep(1000L);
                        ApplicationUtil.killCosyProcess();
                        ThreadUtil.sleep(1000L);
                        // 尝试重新激活cosy进程
                        Cosy.INSTANCE.checkCosy(project);
                    }
                });
            }
        }
    }
}
