/*
 * Ties the plugin's lifecycle to project open and close events. Opening a project initialises the
 * application, starts Cosy for that project, resets a stored class-loading flag, starts telemetry
 * and runs the template loader. Closing tears these down in roughly reverse order: telemetry, then
 * Cosy, then the shared class trie cache and the project's class-cache state.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.QoderApplication;
import com.tordenix.intellij.qoder.completion.template.TemplateSettingLoader;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.shared.cache.TrieCacheManager;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.psi.PsiVariable;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CosyProjectManagerListener：
 * Represents a project manager listener, which handles project opening and closing events.
 *
 */
public class CosyProjectManagerListener implements ProjectManagerListener {
    private static final Logger log = Logger.getInstance(CosyProjectManagerListener.class);

    public static final  String TEMPLATE_LOADING_KEY = "TEMPLATE_LOADING_KEY";

    private Map<String, Timer> timerMap = new ConcurrentHashMap<>();

    @Override
    public void projectOpened(@NotNull Project project) {
        // Runs on every project open, so QoderApplication.init must tolerate repeated calls.
        QoderApplication.init();
        Cosy.INSTANCE.start(project);
        PropertiesComponent storage = PropertiesComponent.getInstance(project);
        // Clearing this project-level property on each open means any class-loading state stored
        // by an earlier session does not carry over.
        storage.unsetValue("PROJECT_CLASS_LOADING_KEY");
        TelemetryService.getInstance().initTelemetry(project);

        // Template settings are loaded after Cosy and telemetry are set up for the project.
        TemplateSettingLoader.getInstance().run();
    }

    @Override
    public void projectClosing(@NotNull Project project) {
        log.info("Closing cosy...");
        // Telemetry is destroyed before Cosy is closed, mirroring the open order, where Cosy
        // starts first.
        TelemetryService.getInstance().destroyTelemetry(project);
        Cosy.INSTANCE.close(project);
        // getProjectClassTrieCache takes no project, so closing any one project empties this whole
        // cache.
        TrieCacheManager.getProjectClassTrieCache().clear();
        ProjectUtils.updateProjectClassCacheState(project, false);
    }

    private void cleanCacheData(Project project) {
        @Nullable Map<String, List<PsiVariable>> cacheData = ApplicationManager.getApplication().getUserData(CosyKey.fileVariableKey);
        if (cacheData != null && cacheData.containsKey(project.getLocationHash())) {
            cacheData.remove(project.getLocationHash());
            ApplicationManager.getApplication().putUserData(CosyKey.fileVariableKey, cacheData);
        }
    }

}
