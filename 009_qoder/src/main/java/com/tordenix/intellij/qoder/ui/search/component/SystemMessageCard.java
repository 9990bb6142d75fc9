/*
 * Shows a system message as a rounded chat card: a 40 px header with the logo and a bold title,
 * the message rendered as themed HTML, and, on request, a stack of three login choices. The
 * constructor stores the raw text and renders it through buildText, which reads originalColor and
 * originalFont. refreshColor re-reads the foreground color and renders the same stored text again,
 * so a theme change recolors the message without the caller passing it back. Activated links in
 * the message are first matched against known ref ids for telemetry and then handed to UrlUtil.
 * The login block stays empty and unattached until addLoginOptions is called.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.component.LoginOptionPanel;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.OpenBrowserEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.notifications.DedicatedDomainNotExistedNotification;
import com.tordenix.intellij.qoder.ui.search.component.markdown.WrappedHtmlEditorKit;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.tordenix.intellij.qoder.util.UrlUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统消息卡片
 *
 */
public class SystemMessageCard extends RoundRectPanel implements RefreshColorComponent {
    private static final Logger LOGGER = Logger.getInstance(SystemMessageCard.class);

    JPanel headerPanel;
    JLabel titleLabel;
    JTextPane contentPane;

    /**
     * Exposed through a Lombok getter; it holds no children and is not part of the card until
     * addLoginOptions fills it and adds it at BorderLayout.SOUTH.
     */
    @Getter
    JPanel loginOptionPanel;
    /**
     * Captured once in the constructor after the 13pt font is applied; buildText passes it to
     * every render, including the ones from refreshColor.
     */
    private Font originalFont;
    /**
     * Read by buildText for every render; refreshColor replaces it before re-rendering so the HTML
     * takes the current theme's text color.
     */
    private Color originalColor;
    private Project project;
    /**
     * Kept so that refreshColor can rebuild the HTML from the same text after a theme change.
     */
    private String originalText;

    /**
     * The card under the given title instead of the plugin's name.
     */
    public SystemMessageCard(Project project, String text, String title) {
        // Runs the two-argument constructor, which builds everything under the plugin-name title,
        // then replaces only the label text; the logo icon stays.
        this(project, text);
        titleLabel.setText(title);
    }

    public SystemMessageCard(Project project, String text) {
        super();
        setLayout(new BorderLayout());
        this.project = project;
        this.originalText = text;

        // 创建 border
        Border borderEmpty = JBUI.Borders.empty(0, 12, 12, 12);
        // Top inset 0 so the header sits flush with the card's upper edge; 12 px on the left,
        // bottom and right.
        setBorder(borderEmpty);

        // Header 面板
        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        // Width -1 leaves the width to BorderLayout, which stretches a NORTH component across the
        // card; only the 40 px height is fixed.
        headerPanel.setPreferredSize(new Dimension(-1, 40));
        headerPanel.setBackground(ColorUtil.getChatCardChildBackgroundColor());

        // 创建标题标签
        titleLabel = new JLabel(CosyBundle.message("cosy.plugin.name"), QoderIcons.Logo20Icon, SwingConstants.LEADING);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));

        headerPanel.add(titleLabel, BorderLayout.WEST);
        add(headerPanel, BorderLayout.NORTH);

        // 内容编辑器面板
        contentPane = new JTextPane();
        contentPane.setEditable(false);
        contentPane.setBorder(JBUI.Borders.empty());
        contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        // The font must be set before it is captured on the next line, otherwise buildText would
        // render with the default pane size.
        contentPane.setFont(contentPane.getFont().deriveFont((float) 13));
        originalFont = contentPane.getFont();
        // Must be assigned before the setText call below, because buildText reads originalColor
        // and originalFont.
        originalColor = ColorUtil.getTextPaneForegroundColor();

        // 使用自定义 HTMLEditorKit
        contentPane.setEditorKit(new WrappedHtmlEditorKit());
        contentPane.setText(buildText(text));

        contentPane.setOpaque(false);
        Color bgColor = ColorUtil.getChatCardChildBackgroundColor();
        contentPane.setBackground(bgColor);
        // 设置父元素背景颜色
        Color bkColor = ColorUtil.getChatCardBackgroundColor();
        setBackground(bkColor);

        contentPane.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only ACTIVATED events act; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Telemetry is sent first, so the click is recorded even if handling the link
                    // fails afterwards.
                    sendTelemetry(e.getDescription());
                    UrlUtil.performHyperlink(project, e, SystemMessageCard.this);
                }
            }
        });

        add(contentPane, BorderLayout.CENTER);

        // 创建登录选项面板
        loginOptionPanel = new JPanel();
        loginOptionPanel.setLayout(new VerticalFlowLayout(0, 0));
        loginOptionPanel.setBackground(ColorUtil.getChatCardBackgroundColor());

        // 遍历所有子组件并设置背景颜色
        SwingUtil.foreachChildComponent(this, cp -> {
            if (cp instanceof JPanel) {
                Color childPanelColor = ColorUtil.getChatCardBackgroundColor();
                cp.setBackground(childPanelColor);
            }
        });
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);
    }

    @Override
    public void refreshColor(EditorColorsScheme newScheme, Color background) {
        // The font is not re-read; only the text color follows the new scheme before the stored
        // text is rendered again.
        originalColor = ColorUtil.getTextPaneForegroundColor();
        titleLabel.setForeground(ColorUtil.getTextForegroundColor());
        contentPane.setText(buildText(this.originalText));
    }

    @Override
    public void setBackground(Color background) {
        // 覆盖父类，设置卡片背景
        super.setBackground(background);
    }

    /**
     * Builds three login choices whose clicks record a telemetry event and start login with the
     * matching LoginParams, then stacks them with 12 px gaps and attaches the block below the
     * message.
     */
    public void addLoginOptions() {
        // 个人版登录按钮
        LoginOptionPanel aliyunLogin = new LoginOptionPanel(project, QoderIcons.AliyunGrey20Icon, CosyBundle.message("login.option.individual"), CosyBundle.message("login.option.hint.individual"));
        aliyunLogin.addLoginMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.BEFORE_LOGIN_TO_ALIYUN_ACCOUNT.getId());
                UserAuthService.getInstance().login(project, null, LoginParams.fromAliyun());
            }
        });

        // 阿里云 企业标准版
        LoginOptionPanel alibabaCloudLogin = new LoginOptionPanel(project, QoderIcons.AliyunGrey20Icon, CosyBundle.message("login.option.enterprise.standard"), CosyBundle.message("login.option.hint.enterprise.standard"));
        alibabaCloudLogin.addLoginMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.BEFORE_LOGIN_TO_ALIYUN_CLOUD_ACCOUNT.getId());
                UserAuthService.getInstance().login(project, null, LoginParams.fromAliyunCloud());
            }
        });

        // Qoder 企业专属版
        LoginOptionPanel enterpriseDedicatedLogin = new LoginOptionPanel(project, QoderIcons.EditionIndividualProGrey20Icon, CosyBundle.message("login.option.enterprise.dedicated"), CosyBundle.message("login.option.hint.enterprise.dedicated"));
        enterpriseDedicatedLogin.addLoginMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
                // The notification appears only when a stored setting exists and its dedicated
                // domain URL is blank; when getState returns null the click goes straight to
                // login.
                if (cosySetting != null && StringUtils.isBlank(cosySetting.getDedicatedDomainUrl())) {
                    DedicatedDomainNotExistedNotification.notify(project);
                } else {
                    TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.BEFORE_LOGIN_TO_ENTERPRISE_DEDICATED.getId());
                    UserAuthService.getInstance().login(project, null, LoginParams.fromDedicatedDomain());
                }
            }
        });

        // 添加组件
        loginOptionPanel.add(Box.createVerticalStrut(12)); // 顶部间距
        loginOptionPanel.add(aliyunLogin);
        loginOptionPanel.add(Box.createVerticalStrut(12)); // 组件间距
        loginOptionPanel.add(alibabaCloudLogin);
        loginOptionPanel.add(Box.createVerticalStrut(12)); // 组件间距
        loginOptionPanel.add(enterpriseDedicatedLogin);

        // 添加更多选项看文档
        JTextPane textAfterOptionsPane = new JTextPane();
        textAfterOptionsPane.setEditable(false);
        textAfterOptionsPane.setBorder(JBUI.Borders.empty());
        textAfterOptionsPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        textAfterOptionsPane.setFont(textAfterOptionsPane.getFont().deriveFont((float) 13));
        textAfterOptionsPane.setEditorKit(new WrappedHtmlEditorKit());
        textAfterOptionsPane.setText(buildText(CosyBundle.message("message.chat.not.login.after.options")));
        textAfterOptionsPane.setOpaque(false);
        // Unlike the message pane, this listener sends no telemetry before handing the link to
        // UrlUtil.
        textAfterOptionsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    UrlUtil.performHyperlink(project, e, SystemMessageCard.this);
                }
            }
        });

        loginOptionPanel.add(Box.createVerticalStrut(12)); // 底部间距
        // SOUTH places the login block under the message, since the header is NORTH and the
        // message is CENTER.
        add(loginOptionPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * ThemeUtil.getMarkdownContent turns the text into HTML for the pane using the stored color
     * and font.
     */
    private String buildText(String text) {
        return ThemeUtil.getMarkdownContent(originalColor, originalFont, text);
    }

    /**
     * Handles only descriptions that start with "url:": the rest is the ref id, compared with
     * three known QoderUrls ids; for example "url:" followed by the help document's ref id records
     * AFTER_LOGIN_TO_DOCS, and any other link records nothing.
     */
    private void sendTelemetry(String description) {
        if (description.startsWith("url:")) {
            String refId = description.substring("url:".length());
            if (refId.equals(QoderUrls.HELP_DOCUMENT_URL.getRefId())) {
                TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.AFTER_LOGIN_TO_DOCS.getId());
            } else if (refId.equals(QoderUrls.SURVEY_URL.getRefId())) {
                TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.AFTER_LOGIN_TO_SHARE_FEEDBACK.getId());
            } else if (refId.equals(QoderUrls.HOMEPAGE_URL.getRefId())) {
                TelemetryService.getInstance().telemetryOpenBrowser(project, TrackEventTypeEnum.OPEN_BROWSER, OpenBrowserEnum.AFTER_LOGIN_TO_WEBSITE.getId());
            }
        }
    }
}
