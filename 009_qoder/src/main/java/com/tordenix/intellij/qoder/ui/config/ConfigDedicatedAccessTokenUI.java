/*
 * Sets up the dedicated-domain, access-token login section of the settings form: the token field,
 * the domain URL field, the helper link, the token radio button and two login buttons. Edits to
 * the URL or token lead to organization lookups in the base class, but only once both fields are
 * non-blank. Before any login or organization fetch, checkDedicatedSetting stores dedicated mode
 * and the typed URL in the persistent settings, and refreshes the endpoint config when it differs
 * from that URL. Login itself is handed to UserAuthService, which also gets the state label so it
 * can show progress text.
 */
package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.LoginDedicatedType;
import com.tordenix.intellij.qoder.core.lsp.model.model.RegionEnvEnum;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.search.enums.LoginModeEnum;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyBrowserUtil;
import com.tordenix.intellij.qoder.util.QoderAgentUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

public class ConfigDedicatedAccessTokenUI extends BaseConfigUI {
    private static final Logger log = Logger.getInstance(ConfigDedicatedAccessTokenUI.class);

    @Override
    public void configTextField(Project project, ConfigMainForm configMainForm) {
        // The base helper ties the token field to the dedicated organization combo box, so token
        // edits drive lookups for that combo.
        configTextField(configMainForm.getDedicatedAccessTokenTextField(), project, configMainForm, configMainForm.getDedicatedOrgIdTokenComboBox());
        configDedicatedUrlField(configMainForm, project);
    }

    @Override
    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // All three conditions must hold. For example, a non-blank URL and token with the combo
        // still holding a non-AuthOrgItem entry leaves the button disabled.
        configMainForm.getDedicatedLoginByTokenBtn().setEnabled(StringUtils.isNotBlank(configMainForm.getDedicatedUrlField().getText())
                && StringUtils.isNotBlank(getToken(configMainForm))
                && getOrgIdComboBox(configMainForm).getSelectedItem() instanceof AuthOrgItem);
    }

    @Override
    public boolean checkText(ConfigMainForm configMainForm) {
        // Only the token is checked here; the URL is checked separately in needFetchOrganizations
        // and setLoginButtonState.
        return StringUtils.isNotBlank(getToken(configMainForm));
    }

    @Override
    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getDedicatedOrgIdTokenComboBox();
    }

    @Override
    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        // Grant lookup uses the token alone with RegionEnvEnum.UNKNOWN, unlike the international
        // key variant, which passes INTL.
        return new GetGrantInfosParams(getToken(configMainForm), RegionEnvEnum.UNKNOWN);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        configMainForm.getDedicatedGetAccessTokenLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getDedicatedGetAccessTokenLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getDedicatedGetAccessTokenLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderUrls.GET_ACCESS_TOKEN_URL);
            }
        });
    }

    @Override
    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        // The organization id comes from the base class's combo selection, and the type is
        // DEDICATED rather than STANDARD.
        return LoginParams.fromPersonalToken(getToken(configMainForm), getOrganizationId(configMainForm), RegionEnvEnum.UNKNOWN, LoginDedicatedType.DEDICATED);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        // Both buttons belong to the dedicated section, so both are wired in one place.
        this.configDedicatedLogInByAccountBtn(project, configMainForm);
        this.configDedicatedLogInByTokenBtn(project, configMainForm);
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Choosing token mode also selects the dedicated domain radio and clears the account
        // radio, which keeps the two dedicated login ways exclusive. The account button is hidden
        // because the token panel has its own button.
        configMainForm.getDedicatedLoginByTokenRadioBtn().addActionListener(e -> {
            configMainForm.getDedicatedDomainRadioButton().setSelected(true);
            configMainForm.getDedicatedLoginByAccountRadioBtn().setSelected(false);
            configMainForm.getDedicatedTokenConfigPanel().setVisible(true);
            configMainForm.getDedicatedLoginByAccountBtn().setVisible(false);
        });
    }

    @Override
    protected void fetchOrganizations(Project project, ConfigMainForm configMainForm) {
        // Settings and the endpoint are updated before the base fetch, so organizations are
        // requested for the URL currently typed.
        checkDedicatedSetting(project, configMainForm, configMainForm.getDedicatedUrlField(true));
        super.fetchOrganizations(project, configMainForm);
    }

    private String getToken(ConfigMainForm configMainForm) {
        return configMainForm.getDedicatedAccessTokenTextField().getText();
    }

    private void configDedicatedUrlField(ConfigMainForm configMainForm, Project project) {
        JBTextField dedicatedUrlField = configMainForm.getDedicatedUrlField();
        // 设置placeholder
        dedicatedUrlField.getEmptyText().setText(CosyBundle.message("settings.login.dedicated.url"));
        dedicatedUrlField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Typing into the URL acts only in dedicated mode. In account mode it reveals the
                // account button; in token mode it requests organizations, which the
                // configOrgLogin override still skips until the token is also filled.
                if (configMainForm.getDedicatedDomainRadioButton().isSelected()) {
                    if (configMainForm.getDedicatedLoginByAccountRadioBtn().isSelected()) {
                        configMainForm.getDedicatedLoginByAccountBtn().setVisible(true);
                    }
                    if (configMainForm.getDedicatedLoginByTokenRadioBtn().isSelected()) {
                        configOrgLogin(getOrgIdComboBox(configMainForm), configMainForm, project);
                    }
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Deleting text recomputes the token button state and hides the account button
                // once the URL becomes blank, for example after the last character is removed.
                setLoginButtonState(configMainForm);
                configMainForm.getDedicatedLoginByAccountBtn().setVisible(
                        StringUtils.isNotBlank(dedicatedUrlField.getText()) && configMainForm.getDedicatedLoginByAccountRadioBtn().isSelected());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Attribute changes only affect the account button's visibility, and only while
                // dedicated account mode is selected.
                if (configMainForm.getDedicatedDomainRadioButton().isSelected() && configMainForm.getDedicatedLoginByAccountRadioBtn().isSelected()) {
                    configMainForm.getDedicatedLoginByAccountBtn().setVisible(StringUtils.isNotBlank(dedicatedUrlField.getText()));
                }
            }
        });
        }

    private void configDedicatedLogInByAccountBtn(Project project, ConfigMainForm configMainForm) {
        configMainForm.getDedicatedLoginByAccountBtn().addActionListener(e -> {
            configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
            String dedicatedDomainUrl = configMainForm.getDedicatedUrlField(true);
            // A login is started only for a non-blank URL and a non-null project.
            if (StringUtils.isNotBlank(dedicatedDomainUrl)) {
                checkDedicatedSetting(project, configMainForm, dedicatedDomainUrl);
                if (project != null) {
                    UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), LoginParams.fromDedicatedDomain());
                }
            }
        });
    }

    /**
     * Does nothing when the persistent state is null. A missing endpoint config or endpoint counts
     * as "not different", so no update happens in that case, but mode and URL are still written.
     */
    private void checkDedicatedSetting(Project project, ConfigMainForm configMainForm, String dedicatedDomainUrl) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            GlobalEndpointConfig endpointConfig = QoderAgentUtil.getGlobalEndpointConfigDirectly(project);
            // This is an exact string comparison. A stored endpoint "a" against a typed "b"
            // triggers the update, and so would the same address differing only by a trailing
            // slash.
            boolean differentEndpointUrl = endpointConfig != null && endpointConfig.getEndpoint() != null && !endpointConfig.getEndpoint().equals(dedicatedDomainUrl);
            if (differentEndpointUrl) {
                log.info("Log in by dedicated login button. Detected dedicated domain url changed, update lingma endpoint config.");
                configMainForm.updateLingmaEndpointConfig(project);
            } else {
                log.info("Log in by dedicated login button. Don't need update endpoint, directly login.");
            }
            // Mode and URL are written after the endpoint check, so later reads of the setting see
            // the URL just used.
            setting.setLoginMode(LoginModeEnum.DEDICATED.getLabel());
            setting.setDedicatedDomainUrl(dedicatedDomainUrl);
        }
    }

    private void configDedicatedLogInByTokenBtn(Project project, ConfigMainForm configMainForm) {
        configMainForm.getDedicatedLoginByTokenBtn().addActionListener(e -> {
            if (project != null) {
                // Settings are stored before the params are built, and the params are read from
                // the fields at click time.
                checkDedicatedSetting(project, configMainForm, configMainForm.getDedicatedUrlField(true));
                configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    protected boolean filterPersonaType() {
        return true;
    }

    @Override
    protected void configOrgLogin(JComboBox<Object> orgIdComboBox, ConfigMainForm configMainForm, Project project) {
        // This prevents base organization lookups while either the URL or the token is blank.
        if (needFetchOrganizations(configMainForm)) {
            super.configOrgLogin(orgIdComboBox, configMainForm, project);
        }
    }

    @Override
    protected boolean needFetchOrganizations(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(configMainForm.getDedicatedUrlField().getText()) && StringUtils.isNotBlank(getToken(configMainForm));
    }
}
