/*
 * Prepares and manages embedded Chromium browsers for the plugin. initCefSettings writes a user
 * agent and the editor's background color into the shared JCEF settings. getJBCefBrowser calls
 * initCefSettings before it builds each new browser and attaches logging and message-forwarding
 * handlers. Browsers stored in jBCefBrowserMap under a project's base path are disposed and
 * removed by removeJBCefBrowser. registerLifeSpanHandler adds a custom scheme handler whose
 * registration lasts until the active project is disposed.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.handle.CustomSchemeHandlerFactory;
import com.tordenix.intellij.qoder.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.jetbrains.cef.JCefAppConfig;

import java.awt.Color;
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
     * Keyed by project base path. It is a plain HashMap, and the methods here that touch it are
     * synchronized on the class.
     */
    public static final Map<String, JBCefBrowser> jBCefBrowserMap = new HashMap<>();

    /**
     * Disposes the browser only if it is not disposed yet, then drops the entry. A project with no
     * entry leaves the map unchanged.
     */
    public static synchronized void removeJBCefBrowser(@NotNull Project project) {
        JBCefBrowser browser = jBCefBrowserMap.get(project.getBasePath());
        if (null != browser) {
            if (!browser.isDisposed()) {
                browser.dispose();
            }
            jBCefBrowserMap.remove(project.getBasePath());
        }
    }

    /**
     * Settings are applied first so the browser starts with the current user agent and background
     * color. Every call returns a new browser with the logging and message-forwarding handlers
     * attached.
     */
    public static synchronized JBCefBrowser getJBCefBrowser(@NotNull Project project) {
        initCefSettings();
        LOGGER.debug("start to init jcef browser");
        JBCefBrowser browser = new JBCefBrowser();
        registerLifeHandler(browser);
        return browser;
    }

    /**
     * Skips the settings when the saved preference opens documents in the web browser. A null
     * settings state still leads to initCefSettings.
     */
    public static void initDocumentSettings() {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            if (DocumentOpenModeEnum.OPEN_IN_WEB.equals(setting.getDefaultDocumentOpenMode())) {
                return;
            }
        }
        initCefSettings();
    }

    public static void initCefSettings() {
        // Without JCEF support there are no settings to change, so nothing is done.
        if (!JBCefApp.isSupported()) {
            return;
        }
        try {
            JCefAppConfig config = JCefAppConfig.getInstance();
            CefSettings cefSettings = config.getCefSettings();
            cefSettings.user_agent = "Mozilla/5.0 (Android 6.0)";
            // Copies the default background of the global editor color scheme, alpha included,
            // into the CEF background color.
            Color bgColor = EditorColorsManager.getInstance().getGlobalScheme().getDefaultBackground();
            cefSettings.background_color = cefSettings.new ColorType(bgColor.getAlpha(), bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue());
        } catch (Exception e) {
            LOGGER.warn("Unsupported JBCefBrowser:" + e.getMessage());
        }
    }

    /**
     * After the browser is created, registers a handler factory for the file scheme under a domain
     * chosen by CosyConfig.isQoderEnabled(). The life span handler is removed when the project
     * that was active at registration time is disposed.
     */
    public static void registerLifeSpanHandler(JBCefBrowser jcefBrowser) {

        CefLifeSpanHandlerAdapter cefLifeSpanHandlerAdapter = new CefLifeSpanHandlerAdapter() {
            @Override
            public void onAfterCreated(CefBrowser browser) {
                CefApp.getInstance().registerSchemeHandlerFactory("file", CosyConfig.isQoderEnabled() ? "qoder" : "lingma", new CustomSchemeHandlerFactory());
            }
        };
        jcefBrowser.getJBCefClient().addLifeSpanHandler(cefLifeSpanHandlerAdapter, jcefBrowser.getCefBrowser());
        Disposer.register(ProjectUtils.getActiveProject(), () -> {
            jcefBrowser.getJBCefClient().removeLifeSpanHandler(cefLifeSpanHandlerAdapter, jcefBrowser.getCefBrowser());
        });
    }

    /**
     * Attaches handlers that log browser creation and the start and end of each page load.
     */
    public static void registerLifeHandler(JBCefBrowser jcefBrowser) {
        CefLifeSpanHandlerAdapter cefLifeSpanHandlerAdapter = new CefLifeSpanHandlerAdapter() {
            @Override
            public void onAfterCreated(CefBrowser browser) {
                LOGGER.info("onAfterCreated: " + browser.getURL());
                super.onAfterCreated(browser);
            }
        };
        jcefBrowser.getJBCefClient().addLifeSpanHandler(cefLifeSpanHandlerAdapter, jcefBrowser.getCefBrowser());
        CefLoadHandlerAdapter cefLoadHandlerAdapter = new CefLoadHandlerAdapter() {
            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                LOGGER.info("onLoadStart: " + browser.getURL());
                super.onLoadStart(browser, frame, transitionType);
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                LOGGER.info("onLoadEnd: " + browser.getURL());
                // After each finished load, injects a listener that passes the data of every
                // window message event, serialized with JSON.stringify, to cefQuery. cefQuery is
                // the bridge through which message router handlers on the Java side receive
                // requests from the page.
                jcefBrowser.getCefBrowser().executeJavaScript(
                        "window.addEventListener('message', (event) => {\n"
                                + "  window.cefQuery({\n"
                                + "    request: JSON.stringify(event.data) \n"
                                + "  });\n"
                                + "});",
                        jcefBrowser.getCefBrowser().getURL(), 0
                );
            }
        };
        jcefBrowser.getJBCefClient().addLoadHandler(cefLoadHandlerAdapter, jcefBrowser.getCefBrowser());
    }

}
