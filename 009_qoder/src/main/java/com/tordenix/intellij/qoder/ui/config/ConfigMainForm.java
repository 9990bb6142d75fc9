/*
 * Builds the settings page in code from Swing components and offers getter and setter pairs that
 * load values into the page and read them back. The constructor groups the radio buttons, lays out
 * the titled sections, wires the sign-in listeners and hands the form to four credential helpers
 * through setup. It also fills the custom-model table from the persistent settings and writes
 * every table change straight back. At most one of the four credential panels is visible at a
 * time; showLoginPanels enforces this. The account sign-in buttons store a sign-in mode and start
 * an asynchronous login whose outcome appears in labelLoginState.
 */
package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.chat.enums.ResponseLanguageEnum;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalCommandAllowListConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalMcpAutoRunConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunEnum;
import com.tordenix.intellij.qoder.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.qoder.search.enums.ExceptionResolveModeEnum;
import com.tordenix.intellij.qoder.search.enums.LoginModeEnum;
import com.tordenix.intellij.qoder.search.enums.McpAutoRunEnum;
import com.tordenix.intellij.qoder.search.enums.MethodQuickSwitchEnum;
import com.tordenix.intellij.qoder.search.enums.ProxyModeEnum;
import com.tordenix.intellij.qoder.search.enums.UpgradeChecklEnum;
import com.tordenix.intellij.qoder.search.enums.WebToolsExecutionModeEnum;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.search.enums.TransportTypeEnum;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.QoderAgentUtil;
import com.tordenix.intellij.cosy.ui.components.CustomModelItem;
import com.tordenix.intellij.cosy.ui.components.CustomModelTablePanel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import kotlin.Unit;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * The assistant's settings page: how the user signs in (account, access key, personal token, the
 * international site or a dedicated domain), the completion and next-edit switches, the plugin's
 * own options and the language server's global options.
 */
@Getter
public class ConfigMainForm implements Disposable {
    /**
     * The endpoint used whenever the dedicated domain is not the chosen way, and the fallback of
     * getEndpointConfig.
     */
    private static final String PUBLIC_ENDPOINT = "";

    private final JPanel mainPanel = new JPanel();

    /**
     * Site choice; the constructor puts these three in one ButtonGroup, so exactly one can be
     * selected once the user picks.
     */
    private final JRadioButton aliyunAccountRadioButton = new JRadioButton("Alibaba Cloud");
    private final JRadioButton aliyunIntlAccountRadioButton = new JRadioButton("Alibaba Cloud international");
    private final JRadioButton dedicatedDomainRadioButton = new JRadioButton("Dedicated domain");

    /**
     * Sign-in method on the main site; the international and dedicated groups below are separate
     * ButtonGroups, so each group keeps its own selection.
     */
    private final JRadioButton loggedInByAccountRadioButton = new JRadioButton("Account");
    private final JRadioButton loggedInByAKRadioButton = new JRadioButton("Access key");
    private final JRadioButton logInByAccessTokenRadioButton = new JRadioButton("Personal access token");
    private final JRadioButton loggedInByIntlAccountRadioButton = new JRadioButton("Account");
    private final JRadioButton loggedInByIntlAKRadioButton = new JRadioButton("Access key");
    private final JRadioButton dedicatedLoginByAccountRadioBtn = new JRadioButton("Account");
    private final JRadioButton dedicatedLoginByTokenRadioBtn = new JRadioButton("Personal access token");

    /**
     * One of four credential panels (access key, token, international access key, dedicated
     * token); showLoginPanels decides which one, if any, is shown.
     */
    private final JPanel akConfigPanel = new JPanel();
    private final JTextField akTextField = new JTextField(30);
    private final JPasswordField skTextField = new JPasswordField(30);
    private final JComboBox<Object> orgIdComboBox = new JComboBox<>();
    private final JLabel getAkLabel = new JLabel("Get an access key");
    private final JButton akLogInButton = new JButton("Sign in");

    private final JPanel tokenConfigPanel = new JPanel();
    private final JTextField accessTokenTextField = new JTextField(30);
    private final JComboBox<Object> orgIdTokenComboBox = new JComboBox<>();
    private final JLabel getAccessTokenLabel = new JLabel("Get a personal access token");
    private final JButton tokenLogInButton = new JButton("Sign in");

    private final JPanel akIntlConfigPanel = new JPanel();
    private final JTextField akIntlTextField = new JTextField(30);
    private final JPasswordField skIntlTextField = new JPasswordField(30);
    private final JComboBox<Object> orgIntlIdComboBox = new JComboBox<>();
    private final JLabel getIntlAkLabel = new JLabel("Get an access key");
    private final JButton akIntlLogInButton = new JButton("Sign in");

    private final JBTextField dedicatedUrlField = new JBTextField(30);
    private final JPanel dedicatedTokenConfigPanel = new JPanel();
    private final JTextField dedicatedAccessTokenTextField = new JTextField(30);
    private final JComboBox<Object> dedicatedOrgIdTokenComboBox = new JComboBox<>();
    private final JLabel dedicatedGetAccessTokenLabel = new JLabel("Get a personal access token");
    private final JButton dedicatedLoginByTokenBtn = new JButton("Sign in");
    private final JButton dedicatedLoginByAccountBtn = new JButton("Sign in with account");

    /**
     * The account buttons of the main and the international site; both end in accountLogin.
     */
    private final JButton btnLogin = new JButton("Sign in with account");
    private final JButton btnIntlLogin = new JButton("Sign in with account");
    /**
     * Passed to the sign-in service as its component; the service writes outcomes into it only
     * because it is a JLabel.
     */
    private final JLabel labelLoginState = new JLabel();

    private final ConfigAccessKeyUI configAccessKeyUI = new ConfigAccessKeyUI();
    private final ConfigAccessTokenUI configAccessTokenUI = new ConfigAccessTokenUI();
    private final ConfigIntlAccessKeyUI configIntlAccessKeyUI = new ConfigIntlAccessKeyUI();
    private final ConfigDedicatedAccessTokenUI configDedicatedAccessTokenUI = new ConfigDedicatedAccessTokenUI();
    private final CustomModelTablePanel customModelTablePanel = new CustomModelTablePanel();

    private final JCheckBox cloudCodeCompletionCheckBox = new JCheckBox("Enable code completion");
    private final JCheckBox cloudAutoTriggerCheckBox = new JCheckBox("Complete automatically while typing");
    /**
     * The four level combos start empty; setLevel adds each stored label the first time it is set.
     */
    private final JComboBox<LevelItem> cloudAutoModelPowerComboBox = new JComboBox<>();
    private final JComboBox<LevelItem> cloudAutoGenLengthComboBox = new JComboBox<>();
    private final JComboBox<LevelItem> cloudManualModelPowerComboBox = new JComboBox<>();
    private final JComboBox<LevelItem> cloudManualGenLengthComboBox = new JComboBox<>();
    private final JCheckBox showInlineSuggestionsCheckBox = new JCheckBox("Show inline suggestions beside the IDE's completion popup");
    /**
     * Comma-separated language names; read back through splitList.
     */
    private final JTextField disableLanguagesField = new JTextField(30);

    private final JCheckBox nesCheckBox = new JCheckBox("Enable next edit suggestions");
    /**
     * Filled with three fixed mode strings in the constructor.
     */
    private final JComboBox<String> nesSuggestModeComboBox = new JComboBox<>();
    private final JCheckBox nesCodeShiftCheckBox = new JCheckBox("Shift the code below a suggestion");
    private final JCheckBox nextCheckBox = new JCheckBox("Enable next");
    private final JCheckBox nextShowInlineCheckBox = new JCheckBox("Show next suggestions beside the IDE's completion popup");
    private final JTextField nextDisableLanguagesField = new JTextField(30);

    private final JComboBox<DocumentOpenModeEnum> documentOpenModeComboBox = new JComboBox<>(DocumentOpenModeEnum.values());
    private final JComboBox<ExceptionResolveModeEnum> exceptionResolveComboBox = new JComboBox<>(ExceptionResolveModeEnum.values());
    private final JComboBox<MethodQuickSwitchEnum> methodQuickSwitchComboBox = new JComboBox<>(MethodQuickSwitchEnum.values());
    /**
     * Holds the enum labels as strings, so getUpgradeCheckValue returns a label, not an enum
     * value.
     */
    private final JComboBox<String> upgradeCheckComboBox = new JComboBox<>(
            Arrays.stream(UpgradeChecklEnum.values()).map(UpgradeChecklEnum::getLabel).toArray(String[]::new));
    /**
     * Holds language codes, taken from Locale.CHINESE and Locale.ENGLISH.
     */
    private final JComboBox<String> displayLanguageComboBox = new JComboBox<>(
            new String[]{Locale.CHINESE.getLanguage(), Locale.ENGLISH.getLanguage()});
    private final JComboBox<TransportTypeEnum> transportTypeComboBox = new JComboBox<>(TransportTypeEnum.values());
    private final JTextField localStoragePathField = new JTextField(30);

    private final JComboBox<ProxyModeEnum> proxyModeComboBox = new JComboBox<>(ProxyModeEnum.values());
    private final JTextField proxyUrlField = new JTextField(30);
    private final JComboBox<ToolAutoRunEnum> terminalRunModeComboBox = new JComboBox<>(ToolAutoRunEnum.values());
    private final JTextField commandAllowListField = new JTextField(30);
    private final JTextField commandDenyListField = new JTextField(30);
    private final JComboBox<McpAutoRunEnum> mcpAutoRunComboBox = new JComboBox<>(McpAutoRunEnum.values());
    /**
     * Holds the type strings of the web-tools modes, the form sent to the server in
     * updateLingmaGlobalConfig.
     */
    private final JComboBox<String> webToolsComboBox = new JComboBox<>(
            Arrays.stream(WebToolsExecutionModeEnum.values()).map(WebToolsExecutionModeEnum::getType).toArray(String[]::new));
    private final JCheckBox chatModeUseToolCheckBox = new JCheckBox("Let the ask mode use tools");
    private final JCheckBox editFileToolCheckBox = new JCheckBox("Let the agent edit files");
    private final JComboBox<String> chatLanguageComboBox = new JComboBox<>(ResponseLanguageEnum.getNames());

    /**
     * The active project may be null; accountLogin then does nothing when a sign-in button is
     * pressed.
     */
    public ConfigMainForm() {
        Project project = ProjectUtils.getActiveProject();
        group(aliyunAccountRadioButton, aliyunIntlAccountRadioButton, dedicatedDomainRadioButton);
        group(loggedInByAccountRadioButton, loggedInByAKRadioButton, logInByAccessTokenRadioButton);
        group(loggedInByIntlAccountRadioButton, loggedInByIntlAKRadioButton);
        group(dedicatedLoginByAccountRadioBtn, dedicatedLoginByTokenRadioBtn);

        // Each credential panel stacks its rows vertically; the last row pairs a hint label with
        // that panel's sign-in button.
        fill(akConfigPanel, row("AccessKey ID", akTextField), row("AccessKey secret", skTextField),
                row("Organization", orgIdComboBox), row(getAkLabel, akLogInButton));
        fill(tokenConfigPanel, row("Token", accessTokenTextField), row("Organization", orgIdTokenComboBox),
                row(getAccessTokenLabel, tokenLogInButton));
        fill(akIntlConfigPanel, row("AccessKey ID", akIntlTextField), row("AccessKey secret", skIntlTextField),
                row("Organization", orgIntlIdComboBox), row(getIntlAkLabel, akIntlLogInButton));
        fill(dedicatedTokenConfigPanel, row("Token", dedicatedAccessTokenTextField),
                row("Organization", dedicatedOrgIdTokenComboBox), row(dedicatedGetAccessTokenLabel, dedicatedLoginByTokenBtn));

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        // The order of the section calls is the order of the sections on the page, top to bottom.
        section("Sign in",
                row(aliyunAccountRadioButton, aliyunIntlAccountRadioButton, dedicatedDomainRadioButton),
                row(loggedInByAccountRadioButton, loggedInByAKRadioButton, logInByAccessTokenRadioButton, btnLogin),
                akConfigPanel, tokenConfigPanel,
                row(loggedInByIntlAccountRadioButton, loggedInByIntlAKRadioButton, btnIntlLogin), akIntlConfigPanel,
                row("Dedicated domain", dedicatedUrlField),
                row(dedicatedLoginByAccountRadioBtn, dedicatedLoginByTokenRadioBtn, dedicatedLoginByAccountBtn),
                dedicatedTokenConfigPanel, row(labelLoginState));
        section("Code completion", row(cloudCodeCompletionCheckBox), row(cloudAutoTriggerCheckBox),
                row("Automatic: model", cloudAutoModelPowerComboBox, "length", cloudAutoGenLengthComboBox),
                row("Manual: model", cloudManualModelPowerComboBox, "length", cloudManualGenLengthComboBox),
                row(showInlineSuggestionsCheckBox), row("Languages without completion", disableLanguagesField));
        section("Next edit", row(nesCheckBox), row("Suggestions shown", nesSuggestModeComboBox), row(nesCodeShiftCheckBox),
                row(nextCheckBox), row(nextShowInlineCheckBox), row("Languages without next", nextDisableLanguagesField));
        section("General", row("Documents open", documentOpenModeComboBox), row("Exceptions", exceptionResolveComboBox),
                row("Method quick actions", methodQuickSwitchComboBox), row("Updates", upgradeCheckComboBox),
                row("Display language", displayLanguageComboBox), row("Answer language", chatLanguageComboBox),
                row("Connection", transportTypeComboBox), row("Local storage", localStoragePathField));
        section("Agent", row("Proxy", proxyModeComboBox, proxyUrlField), row("Terminal commands", terminalRunModeComboBox),
                row("Allowed commands", commandAllowListField), row("Denied commands", commandDenyListField),
                row("MCP tools", mcpAutoRunComboBox), row("Web tools", webToolsComboBox),
                row(chatModeUseToolCheckBox), row(editFileToolCheckBox));
        section("Custom models", customModelTablePanel);

        // Only these three strings can be selected later: on a combo that cannot be edited,
        // setSelectedItem leaves the selection unchanged for a value that is not in the list.
        for (String mode : List.of("AUTO", "INLINE", "SIDE_BY_SIDE")) {
            nesSuggestModeComboBox.addItem(mode);
        }
        // Passing null to showLoginPanels hides all four credential panels, since none equals
        // null; the account button takes their place.
        loggedInByAccountRadioButton.addActionListener(e -> {
            showLoginPanels(null);
            btnLogin.setVisible(true);
        });
        // Hides only the international access-key panel; the other panels keep their visibility.
        loggedInByIntlAccountRadioButton.addActionListener(e -> {
            akIntlConfigPanel.setVisible(false);
            btnIntlLogin.setVisible(true);
        });
        // The main-site account button records ACCESS_KEY and the international one records
        // INTL_ACCESS_KEY as the stored sign-in mode.
        btnLogin.addActionListener(e -> accountLogin(project, LoginModeEnum.ACCESS_KEY));
        btnIntlLogin.addActionListener(e -> accountLogin(project, LoginModeEnum.INTL_ACCESS_KEY));
        // Whether the account button shows is decided at the click, from the domain typed so far;
        // typing a domain afterwards does not change it.
        dedicatedLoginByAccountRadioBtn.addActionListener(e -> {
            dedicatedTokenConfigPanel.setVisible(false);
            dedicatedLoginByAccountBtn.setVisible(StringUtils.isNotBlank(dedicatedUrlField.getText()));
        });
        // The helpers get the finished form, so the panels and buttons they touch already exist.
        configAccessKeyUI.setup(project, this);
        configAccessTokenUI.setup(project, this);
        configIntlAccessKeyUI.setup(project, this);
        configDedicatedAccessTokenUI.setup(project, this);
        // setSelected fires no ActionEvent, so the listener above does not run; the panels are
        // hidden explicitly on the next line.
        loggedInByAccountRadioButton.setSelected(true);
        showLoginPanels(null);
        // custom models (BYOK): kept in the settings as the table changes
        CosySetting byokSetting = CosyPersistentSetting.getInstance().getState();
        // Loads the table only when the state and its model configs exist; otherwise the table
        // keeps its starting contents.
        if (byokSetting != null && byokSetting.getByokModelConfigs() != null) {
            customModelTablePanel.setModels(CustomModelItem.Companion.fromByokModelConfigs(byokSetting.getByokModelConfigs()));
        }
        // Every table change is written into the persistent state at once; Unit.INSTANCE is
        // returned because the callback is a Kotlin function type.
        customModelTablePanel.setOnModelChanged(() -> {
            CosySetting setting = CosyPersistentSetting.getInstance().getState();
            if (setting != null) {
                setting.setByokModelConfigs(CustomModelItem.Companion.toByokModelConfigs(customModelTablePanel.getModels()));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Stores the mode before starting the login, so the stored mode is already set while the
     * sign-in runs; the login itself returns at once and reports into labelLoginState.
     */
    private void accountLogin(Project project, LoginModeEnum mode) {
        if (project == null) {
            return;
        }
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            setting.setLoginMode(mode.getLabel());
        }
        UserAuthService.getInstance().login(project, labelLoginState);
    }

    /**
     * Shows at most one panel. For example, showLoginPanels(tokenConfigPanel) shows only the token
     * panel, while null hides all four.
     */
    private void showLoginPanels(JPanel visible) {
        for (JPanel panel : List.of(akConfigPanel, tokenConfigPanel, akIntlConfigPanel, dedicatedTokenConfigPanel)) {
            panel.setVisible(panel == visible);
        }
    }

    private static void group(JRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        Arrays.stream(buttons).forEach(group::add);
    }

    /**
     * Items that are not Components become labels through String.valueOf. For example,
     * row("Proxy", proxyModeComboBox, proxyUrlField) gives a label followed by the two fields,
     * laid out left to right with gaps of 8 and 2 pixels.
     */
    private static JPanel row(Object... items) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 2));
        for (Object item : items) {
            row.add(item instanceof Component ? (Component) item : new JLabel(String.valueOf(item)));
        }
        // Left alignment keeps the rows flush left inside the vertical BoxLayout of their panel.
        row.setAlignmentX(Component.LEFT_ALIGNMENT);
        return row;
    }

    private static void fill(JPanel panel, JComponent... rows) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        Arrays.stream(rows).forEach(panel::add);
    }

    /**
     * Wraps the rows in a titled border and adds an 8-pixel gap after each section.
     */
    private void section(String title, JComponent... rows) {
        JPanel panel = new JPanel();
        fill(panel, rows);
        panel.setBorder(BorderFactory.createTitledBorder(title));
        mainPanel.add(panel);
        mainPanel.add(Box.createVerticalStrut(8));
    }

    /**
     * The sign-in way chosen: the label of a LoginModeEnum.
     */
    public String getLoginMode() {
        // Checked in this order: dedicated site, international site, token radio, and ACCESS_KEY
        // otherwise. So the main-site account button also maps to ACCESS_KEY, and both
        // international buttons map to INTL_ACCESS_KEY.
        if (dedicatedDomainRadioButton.isSelected()) {
            return LoginModeEnum.DEDICATED.getLabel();
        }
        if (aliyunIntlAccountRadioButton.isSelected()) {
            return LoginModeEnum.INTL_ACCESS_KEY.getLabel();
        }
        if (logInByAccessTokenRadioButton.isSelected()) {
            return LoginModeEnum.PERSONAL_TOKEN.getLabel();
        }
        return LoginModeEnum.ACCESS_KEY.getLabel();
    }

    /**
     * A null or unknown mode takes the last branch. Each branch ends by letting the matching
     * helper set its sign-in button state.
     */
    public void setLoginMode(String loginMode) {
        if (LoginModeEnum.DEDICATED.getLabel().equals(loginMode)) {
            dedicatedDomainRadioButton.setSelected(true);
            configDedicatedAccessTokenUI.setLoginButtonState(this);
        } else if (LoginModeEnum.INTL_ACCESS_KEY.getLabel().equals(loginMode)) {
            aliyunIntlAccountRadioButton.setSelected(true);
            configIntlAccessKeyUI.setLoginButtonState(this);
        } else if (LoginModeEnum.PERSONAL_TOKEN.getLabel().equals(loginMode)) {
            // The personal token lives on the main site, so both radios are set, the token panel
            // is shown and the account button is hidden by hand, because setSelected runs no
            // listeners.
            aliyunAccountRadioButton.setSelected(true);
            logInByAccessTokenRadioButton.setSelected(true);
            showLoginPanels(tokenConfigPanel);
            btnLogin.setVisible(false);
            configAccessTokenUI.setLoginButtonState(this);
        } else {
            aliyunAccountRadioButton.setSelected(true);
            configAccessKeyUI.setLoginButtonState(this);
        }
    }

    /**
     * The dedicated domain typed; trimmed and without a trailing slash when normalize is set.
     */
    public String getDedicatedUrlField(boolean normalize) {
        // Null text reads as empty. With normalize set, "  host/  " becomes "host"; removeEnd
        // drops just one slash, so "host//" becomes "host/".
        String url = StringUtils.defaultString(dedicatedUrlField.getText());
        return normalize ? StringUtils.removeEnd(url.trim(), "/") : url;
    }

    public void setDedicatedUrlField(String url) {
        dedicatedUrlField.setText(url);
    }

    /**
     * The endpoint the language server should use: the dedicated domain when that way is chosen.
     */
    public GlobalEndpointConfig getEndpointConfig(Project project) {
        // Prefers the endpoint config from the agent utility for this project, and builds one from
        // PUBLIC_ENDPOINT only when that returns null.
        GlobalEndpointConfig config = QoderAgentUtil.getGlobalEndpointConfigDirectly(project);
        return config != null ? config : new GlobalEndpointConfig(PUBLIC_ENDPOINT);
    }

    /**
     * Signing in with an Alibaba Cloud account leaves any dedicated domain.
     */
    public void checkEndpointConfigWhenAliyunLogin(Project project, CosySetting setting) {
        // Acts only when a dedicated domain is stored: it clears the setting and the field, then
        // derives and stores the endpoint again from the page.
        if (StringUtils.isNotBlank(setting.getDedicatedDomainUrl())) {
            setting.setDedicatedDomainUrl("");
            setDedicatedUrlField("");
            updateLingmaEndpointConfig(project);
        }
    }

    /**
     * Shows only the access-key panel and hides the other three.
     */
    public void checkAndChangeEndpointWhenSelectAkLogin(Project project) {
        showLoginPanels(akConfigPanel);
    }

    public void checkAndChangeEndpointWhenSelectIntlAkLogin(Project project) {
        showLoginPanels(akIntlConfigPanel);
    }

    /**
     * Tells the project's language server which endpoint to use and keeps it for the project.
     */
    public void updateLingmaEndpointConfig(Project project) {
        // The dedicated URL, normalized, is used only when getLoginMode reports DEDICATED, and
        // PUBLIC_ENDPOINT otherwise. A null project gets the config built but not stored.
        GlobalEndpointConfig config = new GlobalEndpointConfig(
                LoginModeEnum.DEDICATED.getLabel().equals(getLoginMode()) ? getDedicatedUrlField(true) : PUBLIC_ENDPOINT);
        if (project != null) {
            project.putUserData(CosyCacheKeys.KEY_ENDPOINT_CONFIG, config);
        }
    }

    /**
     * Sends the agent options of the page to the project's language server.
     */
    public void updateLingmaGlobalConfig(Project project) {
        // Returns without sending anything when there is no service or its session is not open;
        // nothing is kept to send later.
        LanguageWebSocketService service = project == null ? null : Cosy.INSTANCE.getLanguageService(project);
        if (service == null || !service.isSessionOpen()) {
            return;
        }
        // Three separate updates, each given 2000 as its last argument. The terminal update
        // carries the trimmed allow-list text from the page.
        GlobalWebToolsAutoExecuteConfig webTools = new GlobalWebToolsAutoExecuteConfig();
        webTools.setWebToolsExecutionMode((String) webToolsComboBox.getSelectedItem());
        service.updateGlobalWebToolsAutoExecute(webTools, 2000L);
        GlobalMcpAutoRunConfig mcp = new GlobalMcpAutoRunConfig();
        mcp.setMcpAutoRun(getMcpAutoRun().getType());
        service.updateGlobalMcpAutoRun(mcp, 2000L);
        GlobalCommandAllowListConfig terminal = new GlobalCommandAllowListConfig();
        terminal.setCommandString(getCommandAllowList());
        service.updateGlobalTerminalRunMode(terminal, 2000L);
        // Drops the global config kept for the project after the updates are sent.
        CosyCacheKeys.KEY_GLOBAL_CONFIG.set(project, null);
    }

    public Boolean getCloudCodeCompletionSwitch() {
        return cloudCodeCompletionCheckBox.isSelected();
    }

    public void setCloudCodeCompletionSwitch(Boolean enabled) {
        // Only an explicit false unchecks the box, so null counts as enabled; the next-edit
        // setters below do the opposite and check only for true.
        cloudCodeCompletionCheckBox.setSelected(!Boolean.FALSE.equals(enabled));
    }

    public boolean getEnableCloudAutoTrigger() {
        return cloudAutoTriggerCheckBox.isSelected();
    }

    /**
     * Also selects the automatic generation length, in the same way as setCloudAutoGenLengthLevel.
     */
    public void setEnableCloudAutoTrigger(Boolean enabled, String generateLength) {
        cloudAutoTriggerCheckBox.setSelected(!Boolean.FALSE.equals(enabled));
        setLevel(cloudAutoGenLengthComboBox, generateLength);
    }

    public LevelItem getCloudAutoModelPower() {
        return getLevel(cloudAutoModelPowerComboBox);
    }

    public void setCloudAutoModelPower(String label) {
        setLevel(cloudAutoModelPowerComboBox, label);
    }

    public LevelItem getCloudAutoGenLengthLevel() {
        return getLevel(cloudAutoGenLengthComboBox);
    }

    public void setCloudAutoGenLengthLevel(String label) {
        setLevel(cloudAutoGenLengthComboBox, label);
    }

    public LevelItem getCloudManualModelPower() {
        return getLevel(cloudManualModelPowerComboBox);
    }

    public void setCloudManualModelPower(String label) {
        setLevel(cloudManualModelPowerComboBox, label);
    }

    public LevelItem getCloudManualGenLength() {
        return getLevel(cloudManualGenLengthComboBox);
    }

    public void setCloudManualGenLength(String label) {
        setLevel(cloudManualGenLengthComboBox, label);
    }

    private static LevelItem getLevel(JComboBox<LevelItem> comboBox) {
        Object selected = comboBox.getSelectedItem();
        // With nothing selected, for example on an empty combo, it returns a level with an empty
        // label, which is displayed as "Default".
        return selected instanceof LevelItem ? (LevelItem) selected : new LevelItem("");
    }

    /**
     * Selects the level, adding it to the choices when it is not among them yet.
     */
    private static void setLevel(JComboBox<LevelItem> comboBox, String label) {
        // Null becomes the empty label. On an empty combo, setLevel(combo, "large") adds and
        // selects "large"; a second call finds it at index 0 and only selects it, so no duplicates
        // are added.
        String value = StringUtils.defaultString(label);
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i).getLabel().equals(value)) {
                comboBox.setSelectedIndex(i);
                return;
            }
        }
        LevelItem item = new LevelItem(value);
        comboBox.addItem(item);
        comboBox.setSelectedItem(item);
    }

    public Boolean getShowInlineSuggestions() {
        return showInlineSuggestionsCheckBox.isSelected();
    }

    public void setShowInlineSuggestions(boolean show) {
        showInlineSuggestionsCheckBox.setSelected(show);
    }

    public List<String> getDisableLanguages() {
        return splitList(disableLanguagesField.getText());
    }

    public void setDisableLanguages(List<String> languages) {
        // A null list clears the field; the names are joined with bare commas.
        disableLanguagesField.setText(languages == null ? "" : String.join(",", languages));
    }

    public List<String> getNextDisableLanguages() {
        return splitList(nextDisableLanguagesField.getText());
    }

    public void setNextDisableLanguages(List<String> languages) {
        nextDisableLanguagesField.setText(languages == null ? "" : String.join(",", languages));
    }

    /**
     * Splits on commas, trims, and drops empty pieces, returning a new mutable list. For example,
     * " java, ,go " gives [java, go], and empty text gives an empty list.
     */
    private static List<String> splitList(String text) {
        return Arrays.stream(StringUtils.defaultString(text).split(","))
                .map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toCollection(ArrayList::new));
    }

    public DocumentOpenModeEnum getDocumentOpenMode() {
        // These casts return null when the combo has no selection.
        return (DocumentOpenModeEnum) documentOpenModeComboBox.getSelectedItem();
    }

    public void setDocumentOpenMode(DocumentOpenModeEnum mode) {
        documentOpenModeComboBox.setSelectedItem(mode);
    }

    public ExceptionResolveModeEnum getExceptionResolveMode() {
        return (ExceptionResolveModeEnum) exceptionResolveComboBox.getSelectedItem();
    }

    public void setExceptionResolveMode(ExceptionResolveModeEnum mode) {
        exceptionResolveComboBox.setSelectedItem(mode);
    }

    public MethodQuickSwitchEnum getMethodQuickSwitchEnum() {
        return (MethodQuickSwitchEnum) methodQuickSwitchComboBox.getSelectedItem();
    }

    public void setMethodQuickSwitch(MethodQuickSwitchEnum value) {
        methodQuickSwitchComboBox.setSelectedItem(value);
    }

    public String getUpgradeCheckValue() {
        return (String) upgradeCheckComboBox.getSelectedItem();
    }

    public void setUpgradeCheckValue(String label) {
        upgradeCheckComboBox.setSelectedItem(label);
    }

    public String getLocalStoragePath(boolean trim) {
        String path = StringUtils.defaultString(localStoragePathField.getText());
        return trim ? path.trim() : path;
    }

    public void setLocalStoragePath(String path) {
        localStoragePathField.setText(path);
    }

    public String getDisplayLanguage() {
        return (String) displayLanguageComboBox.getSelectedItem();
    }

    public void setDisplayLanguage(String language) {
        displayLanguageComboBox.setSelectedItem(language);
    }

    public TransportTypeEnum getTransportTypeEnum() {
        return (TransportTypeEnum) transportTypeComboBox.getSelectedItem();
    }

    public void setTransportTypeEnum(String transportType) {
        // The string goes through TransportTypeEnum.of before it is selected, so the combo always
        // holds enum values.
        transportTypeComboBox.setSelectedItem(TransportTypeEnum.of(transportType));
    }

    public boolean getEnableNESNextEdit() {
        return nesCheckBox.isSelected();
    }

    public void setEnableNES(Boolean enabled) {
        // Only true checks the box; null leaves it unchecked.
        nesCheckBox.setSelected(Boolean.TRUE.equals(enabled));
    }

    public String getNesSuggestModel() {
        return (String) nesSuggestModeComboBox.getSelectedItem();
    }

    public void setNesSuggestModel(String mode) {
        nesSuggestModeComboBox.setSelectedItem(mode);
    }

    public boolean getEnableNESCodeShift() {
        return nesCodeShiftCheckBox.isSelected();
    }

    public void setEnableNESCodeShift(Boolean enabled) {
        nesCodeShiftCheckBox.setSelected(Boolean.TRUE.equals(enabled));
    }

    public boolean getEnableNext() {
        return nextCheckBox.isSelected();
    }

    /**
     * Reads the same box as getEnableNext.
     */
    public boolean getNextEnabled() {
        return nextCheckBox.isSelected();
    }

    public void setEnableNEXT(Boolean enabled) {
        nextCheckBox.setSelected(Boolean.TRUE.equals(enabled));
    }

    public boolean getNextShowInlineSuggestions() {
        return nextShowInlineCheckBox.isSelected();
    }

    public void setShowNextInlineSuggestions(Boolean show) {
        // Null shows the suggestions, like the completion switches above.
        nextShowInlineCheckBox.setSelected(!Boolean.FALSE.equals(show));
    }

    public ProxyModeEnum getProxyMode() {
        return (ProxyModeEnum) proxyModeComboBox.getSelectedItem();
    }

    public void setProxyMode(String type) {
        ProxyModeEnum mode = ProxyModeEnum.getProxyModeEnum(type);
        // A type that maps to no mode selects SYSTEM.
        proxyModeComboBox.setSelectedItem(mode != null ? mode : ProxyModeEnum.SYSTEM);
    }

    public String getProxyUrl() {
        return StringUtils.defaultString(proxyUrlField.getText());
    }

    public void setProxyUrl(String url) {
        proxyUrlField.setText(url);
    }

    public ToolAutoRunEnum getTerminalRunMode() {
        return (ToolAutoRunEnum) terminalRunModeComboBox.getSelectedItem();
    }

    public void setTerminalRunMode(ToolAutoRunEnum mode, GlobalConfig config) {
        terminalRunModeComboBox.setSelectedItem(mode);
        // A null config clears both command fields, and null lists in the config become empty
        // text.
        commandAllowListField.setText(config == null ? "" : StringUtils.defaultString(config.getCommandAllowList()));
        commandDenyListField.setText(config == null ? "" : StringUtils.defaultString(config.getCommandDenyList()));
    }

    public String getCommandAllowList() {
        return StringUtils.defaultString(commandAllowListField.getText()).trim();
    }

    public String getCommandDenyList() {
        return StringUtils.defaultString(commandDenyListField.getText()).trim();
    }

    public McpAutoRunEnum getMcpAutoRun() {
        return (McpAutoRunEnum) mcpAutoRunComboBox.getSelectedItem();
    }

    public void setMcpAutoRun(String type) {
        // Selects the mode whose type equals the argument; with no match, or a null type, the
        // selection stays as it was.
        Arrays.stream(McpAutoRunEnum.values()).filter(m -> m.getType().equals(type)).findFirst()
                .ifPresent(mcpAutoRunComboBox::setSelectedItem);
    }

    public boolean isWebToolSettingModified(String webToolsExecutionMode) {
        // Compares the selected type string with the given one; null on both sides counts as
        // unchanged.
        return !Objects.equals(webToolsComboBox.getSelectedItem(), webToolsExecutionMode);
    }

    public void setWebToolsSetting(String webToolsExecutionMode) {
        webToolsComboBox.setSelectedItem(webToolsExecutionMode);
    }

    public boolean getEnableChatModeUseTool() {
        return chatModeUseToolCheckBox.isSelected();
    }

    public void setEnableChatModeUseTool(boolean enabled) {
        chatModeUseToolCheckBox.setSelected(enabled);
    }

    public boolean getEditFileTool() {
        return editFileToolCheckBox.isSelected();
    }

    public void setEditFileTool(boolean enabled) {
        editFileToolCheckBox.setSelected(enabled);
    }

    public String getChatLanguage() {
        return (String) chatLanguageComboBox.getSelectedItem();
    }

    public void setChatLanguage(String name) {
        chatLanguageComboBox.setSelectedItem(name);
    }

    @Override
    public void dispose() {
        // Removes every component from the page panel; the form's own component fields still hold
        // their values.
        mainPanel.removeAll();
    }

    /**
     * A model or length level of completion, by the label the settings keep.
     */
    @Getter
    public static class LevelItem {
        /**
         * Shown through toString, which is what JComboBox renders by default. getLevel and
         * setLevel never create a level with a null label.
         */
        private final String label;

        public LevelItem(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label.isEmpty() ? "Default" : label;
        }
    }
}
