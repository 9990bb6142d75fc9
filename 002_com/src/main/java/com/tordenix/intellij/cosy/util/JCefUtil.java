/*
 * Prepares embedded Chromium browsers for IntelliJ by applying global CEF settings taken from the
 * editor theme, creating browsers with logging and message-forwarding handlers, and optionally
 * registering a custom scheme handler once a browser exists. Browsers kept per project sit in a
 * static map keyed by project base path, which removeJBCefBrowser disposes and clears.
 * getJBCefBrowser returns a new browser and does not itself put it in that map. Settings are
 * applied before each browser is constructed, and the two synchronized methods share the class
 * lock.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.handle.CustomSchemeHandlerFactory;
import com.tordenix.intellij.cosy.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.jetbrains.cef.JCefAppConfig;

import java.util.HashMap;
import java.util.Map;

import org.cef.CefApp;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.network.CefRequest;
import org.jetbrains.annotations.NotNull;

public class JCefUtil {

    private static final Logger LOGGER = Logger.getInstance(JCefUtil.class);

    /**
     * Keyed by Project.getBasePath(), so two projects with the same base path share one entry.
     */
    public static final Map<String, JBCefBrowser> jBCefBrowserMap = new HashMap<>();


    public synchronized static void removeJBCefBrowser(@NotNull Project project) {
        JBCefBrowser browser = jBCefBrowserMap.get(project.getBasePath());
        if (null != browser) {
            // Disposal is skipped for a browser that is already disposed, but its map entry is
            // still removed so a later get does not return a dead browser.
            if (!browser.isDisposed()) {
                browser.dispose();
            }
            jBCefBrowserMap.remove(project.getBasePath());
        }
    }

    public synchronized static JBCefBrowser getJBCefBrowser(@NotNull Project project) {
        // Runs before the browser is constructed, so the user agent and background color are
        // already set on the shared CefSettings.
        initCefSettings();
        LOGGER.debug("start to init jcef browser");
        JBCefBrowser browser = new JBCefBrowser();

        registerLifeHandler(browser);
        return browser;
    }

    public static void initDocumentSettings() {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // Only the web open mode skips CEF setup; a null state or any other mode still
            // initializes it.
            if (DocumentOpenModeEnum.OPEN_IN_WEB.equals(setting.getDefaultDocumentOpenMode())) {
                return;
            }
        }
        initCefSettings();

    }

    public static void initCefSettings() {
        // Without JCEF support the settings are left untouched and nothing is thrown.
        if (!JBCefApp.isSupported()) {
            return;
        }
        try {
            JCefAppConfig config = JCefAppConfig.getInstance();
            CefSettings cefSettings = config.getCefSettings();

            cefSettings.user_agent = "Mozilla/5.0 (Android 6.0)";
            var bgColor = EditorColorsManager.getInstance().getGlobalScheme().getDefaultBackground();
            // The default browser background takes the current editor scheme's background color,
            // alpha included.
            cefSettings.background_color = cefSettings.new ColorType(bgColor.getAlpha(), bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());


        } catch (Exception e) {
            LOGGER.warn("Unsupported JBCefBrowser:" + e.getMessage());
        }
    }


    public static void registerLifeSpanHandler(JBCefBrowser browser) {
        CefLifeSpanHandlerAdapter cefLifeSpanHandlerAdapter = new CefLifeSpanHandlerAdapter() {

            @Override
            public void onAfterCreated(CefBrowser cefBrowser) {
                CefApp instance = CefApp.getInstance();
                // Registers the custom factory for file-scheme URLs under one of two domain names
                // chosen by the config flag, and does so each time onAfterCreated fires for this
                // client.
                instance.registerSchemeHandlerFactory("file", CosyConfig.isQoderEnabled() ? "qoder" : "lingma", new CustomSchemeHandlerFactory());
            }
        };
        browser.getJBCefClient().addLifeSpanHandler(cefLifeSpanHandlerAdapter, browser.getCefBrowser());
        // The handler is removed when the project that was active at registration time is
        // disposed, not when the browser itself is disposed.
        Disposer.register(ProjectUtils.getActiveProject(), () -> {
            // 在此处移除事件监听器
            browser.getJBCefClient().removeLifeSpanHandler(cefLifeSpanHandlerAdapter, browser.getCefBrowser());
        });
    }


    public static void registerLifeHandler(JBCefBrowser jcefBrowser) {
        // These handlers only log the URL and then defer to the default adapter behavior, so
        // navigation is not changed.
        jcefBrowser.getJBCefClient().addLifeSpanHandler(new CefLifeSpanHandlerAdapter() {

            @Override
            public void onAfterCreated(CefBrowser browser) {
                LOGGER.info("onAfterCreated: " + browser.getURL());
                super.onAfterCreated(browser);
            }

        }, jcefBrowser.getCefBrowser());
        jcefBrowser.getJBCefClient().addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                LOGGER.info("onLoadStart: " + browser.getURL());

                super.onLoadStart(browser, frame, transitionType);
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                // Runs on every load end and reinstalls the listener on the newly loaded page;
                // each message's data is JSON-encoded and sent as a cefQuery request, so it
                // reaches Java only if the page defines window.cefQuery.
                LOGGER.info("onLoadEnd: " + browser.getURL());
                // forward page messages to the Java side through cefQuery
                jcefBrowser.getCefBrowser().executeJavaScript(
                        "window.addEventListener('message', (event) => {\n" +
                                "  window.cefQuery({\n" +
                                "    request: JSON.stringify(event.data) \n" +
                                "  });\n" +
                                "});",
                        jcefBrowser.getCefBrowser().getURL(), 0);
            }
        }, jcefBrowser.getCefBrowser());
    }


}
