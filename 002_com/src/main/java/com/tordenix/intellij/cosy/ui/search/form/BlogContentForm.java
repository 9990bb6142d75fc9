package com.tordenix.intellij.cosy.ui.search.form;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.search.asyn.JSThreadFactory;
import com.tordenix.intellij.cosy.search.ui.ColorProgressBarUI;
import com.tordenix.intellij.qoder.search.util.WelcomePanelUtil;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.enums.SourceEnum;
import com.tordenix.intellij.qoder.ui.search.topic.QaActionNotifier;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.HtmlPanel;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.network.CefRequest;
import org.jetbrains.annotations.NotNull;

public class BlogContentForm {

    private static final Logger log = Logger.getInstance(BlogContentForm.class);

    private JBCefBrowser myJBrowser;
    private CefLoadHandlerAdapter cefLoadHandlerAdapter;
    private JPanel topPanel;

    private JLabel returnLabel;
    private JLabel browserLabel;

    private JPanel htmlPanel;

    private JPanel basePanel;

    private JProgressBar progressBar;

    private JLabel sourceLabel;

    private JPanel progressPane;

    private static final String COMMON_SCRIPT_PATH = "/js/common.js";

    private static final Map<String, String> sourceProcessScript = new HashMap<>();

    static {
        sourceProcessScript.put(SourceEnum.CSDN.getSource(), "/js/csdn.js");
    }

    private int loadCount = 0;// number of page loads, passed to the injected script

    public BlogContentForm(Project project, CodeDocOverviewDetail codeDocOverviewDetail, JComponent mainComponent, JBCefBrowser jbcefBrowser) {
        setupUI();
        String url = codeDocOverviewDetail.getLink();
        sourceLabel.setText(codeDocOverviewDetail.getSource());
        myJBrowser = jbcefBrowser;
        myJBrowser.loadURL(codeDocOverviewDetail.getLink());

        progressBar.setUI(new ColorProgressBarUI());

        Color globalColor = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        if (globalColor == null) {
            returnLabel.setIcon(CommonIcons.returnIcon);
        } else {
            returnLabel.setIcon(CommonIcons.lightReturnIcon);
        }

        returnLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        sourceLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

        returnLabel.setOpaque(true);
        returnLabel.setBackground(CosyColor.NORMAL_BG_COLOR);

        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // do return
                myJBrowser.loadHTML("");
                ToolWindow cosyToolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
                if (cosyToolWindow != null) {
                    Content contentMain = cosyToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
                    contentMain.setComponent(mainComponent);
                    cosyToolWindow.getContentManager().setSelectedContent(contentMain);
                }
                // clean fetch loadHandler
                myJBrowser.getJBCefClient().removeLoadHandler(cefLoadHandlerAdapter, myJBrowser.getCefBrowser());
                myJBrowser = null;
            }
        };

        returnLabel.addMouseListener(mouseAdapter);
        sourceLabel.addMouseListener(mouseAdapter);

        browserLabel.setForeground(JBColor.BLUE);
        browserLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        browserLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                BrowserUtil.browse(url);
            }
        });

        addBrowserHandle(codeDocOverviewDetail, project);

        htmlPanel.add(myJBrowser.getComponent(), BorderLayout.CENTER);
    }

    public void addBrowserHandle(CodeDocOverviewDetail codeDocOverviewDetail, Project project) {
        cefLoadHandlerAdapter = new CefLoadHandlerAdapter() {

            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
            }

            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                loadCount++;// 算一次 加载
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {

                progressPane.remove(progressBar);
                progressPane.revalidate();
                progressPane.repaint();

                String scriptPath = sourceProcessScript.get(codeDocOverviewDetail.getSource());
                if (scriptPath != null) {
                    JSThreadFactory.INSTANCE.execute(() -> {
                        String fileContent = null;
                        try {
                            fileContent = buildScript(scriptPath);
                            browser.executeJavaScript(fileContent, browser.getURL(), 0);
                        } catch (IOException e) {
                            log.error("fail to execute script, Cause " + e.getMessage(), e);
                        }
                    });
                }

            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl) {
                String errorAction = "web_error:" + errorCode.getCode() + "," + errorText;
                if (failedUrl.equals(codeDocOverviewDetail.getLink())) {
                    ((QaActionNotifier) project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK)).qaSearchClick(codeDocOverviewDetail, errorAction);
                }
                // 处理预览
                if (codeDocOverviewDetail.getSnapshot() != null && codeDocOverviewDetail.getSnapshot()) {
                    HtmlPanel snapShotPane = new HtmlPanel() {
                        @NotNull
                        @Override
                        protected String getBody() {
                            String sourceContent = codeDocOverviewDetail.getSourceContent();
                            if (sourceContent == null) {
                                reportNull(0);
                            }
                            return sourceContent;
                        }

                        private static void reportNull(int index) {
                            String s = String.format("@NotNull method %s.%s must not return null", "com/tordenix/intellij/cosy/ui/search/form/BlogContentForm$3$1", "getBody");
                            throw new IllegalStateException(s);
                        }
                    };
                    snapShotPane.setBody(codeDocOverviewDetail.getSourceContent());
                    JScrollPane jbScrollPane = new JBScrollPane(10);
                    jbScrollPane.setViewportView(snapShotPane);
                    jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    jbScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    jbScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    htmlPanel.removeAll();
                    htmlPanel.add(jbScrollPane, BorderLayout.CENTER);
                    htmlPanel.repaint();
                    htmlPanel.revalidate();
                } else {
                    if (Objects.equals(failedUrl, codeDocOverviewDetail.getLink())) {
                        htmlPanel.removeAll();
                        htmlPanel.add(new BlogErrorForm(failedUrl).getComponent(), BorderLayout.CENTER);
                        htmlPanel.revalidate();
                        htmlPanel.repaint();
                    }
                }
            }
        };

        myJBrowser.getJBCefClient().addLoadHandler(cefLoadHandlerAdapter, myJBrowser.getCefBrowser());
    }

    private String buildScript(String sourceScript) throws IOException {
        String commmonScriptContent =
                new String(Objects.requireNonNull(WelcomePanelUtil.class.getResourceAsStream(COMMON_SCRIPT_PATH)).readAllBytes());

        String scriptContent =
                new String(Objects.requireNonNull(WelcomePanelUtil.class.getResourceAsStream(sourceScript)).readAllBytes());
        StringBuilder sb = new StringBuilder();
        // add load count
        sb.append("var loadCount=").append(loadCount).append(";\n");
        sb.append(scriptContent);
        sb.append(commmonScriptContent);
        return sb.toString();
    }

    public JComponent getComponent() {
        return basePanel;
    }


    /**
     * DO NOT EDIT
     */
    private void setupUI() {
        final JPanel panel1 = new JPanel();
        basePanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(2, 3, new Insets(5, 10, 0, 10), -1, 10, false, false));
        panel1.add(topPanel, BorderLayout.NORTH);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout(5, -1));
        topPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        sourceLabel = label1;
        label1.setText("");
        panel2.add(label1, BorderLayout.CENTER);
        final JLabel label2 = new JLabel();
        returnLabel = label2;
        Font label2Font = this.$$$getFont$$$(null, Font.BOLD, -1, label2.getFont());
        if (label2Font != null) {
            label2.setFont(label2Font);
        }
        label2.setHorizontalAlignment(0);
        label2.setText("");
        panel2.add(label2, BorderLayout.WEST);
        final Spacer spacer1 = new Spacer();
        topPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JLabel label3 = new JLabel();
        browserLabel = label3;
        String browserLabelText = ResourceBundle.getBundle("messageBundle").getString("browser.open.label");

        loadLabelText(label3, browserLabelText);
        topPanel.add(label3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        progressPane = panel3;
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        topPanel.add(panel3, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JProgressBar progressBar1 = new JProgressBar();
        progressBar = progressBar1;
        progressBar1.setIndeterminate(true);
        panel3.add(progressBar1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel4 = new JPanel();
        htmlPanel = panel4;
        panel4.setLayout(new BorderLayout(0, 0));
        panel1.add(panel4, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    private void loadLabelText(final JLabel jLabel, final String str) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\u0000';
        int mnemonicIndex = -1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '&') {
                i++;
                if (i == str.length()) {
                    break;
                }
                if (!haveMnemonic && str.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = str.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(str.charAt(i));
        }
        jLabel.setText(result.toString());
        if (haveMnemonic) {
            jLabel.setDisplayedMnemonic(mnemonic);
            jLabel.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
