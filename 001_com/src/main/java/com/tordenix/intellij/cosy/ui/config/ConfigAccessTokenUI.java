/*
 * Wires up the personal access-token variant of the login settings form: one token field, its own
 * organization combo box, a help link and a token login button. Token edits go through the base
 * class text-field handling bound to the token org combo box. Login becomes possible only once the
 * token is non-blank and an organization entry is selected. Pressing login saves the
 * personal-token login mode, disables the button, shows a logging-in message and sends token-based
 * LoginParams to UserAuthService. Picking the token radio button shows the token panel, hides the
 * access-key controls and clears the other radio buttons.
 */
package com.tordenix.intellij.cosy.ui.config;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.constants.QoderCNUrls;
import com.tordenix.intellij.cosy.core.lsp.model.model.LoginDedicatedType;
import com.tordenix.intellij.cosy.core.lsp.model.model.RegionEnvEnum;
import com.tordenix.intellij.cosy.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.cosy.search.enums.LoginModeEnum;
import com.tordenix.intellij.cosy.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.CosyBrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;

/**
 * QoderCN 登录界面之 AccessToken 登录
 */
public class ConfigAccessTokenUI extends BaseConfigUI{

    private static final Logger log = Logger.getInstance(ConfigAccessTokenUI.class);

    @Override
    protected boolean filterPersonaType() {
        return true;
    }

    public void configTextField(Project project, ConfigMainForm configMainForm) {
        // Uses the token-specific org combo box, separate from the one shared by the access-key
        // fields.
        configTextField(configMainForm.getAccessTokenTextField(), project, configMainForm, configMainForm.getOrgIdTokenComboBox());
    }

    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // Needs both a non-blank token and an AuthOrgItem selection; checkText below looks only at
        // the token.
        configMainForm.getTokenLogInButton().setEnabled(StringUtils.isNotBlank(getToken(configMainForm)) && getOrgIdComboBox(configMainForm).getSelectedItem() instanceof AuthOrgItem);
    }

    public boolean checkText(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(getToken(configMainForm));
    }

    @Override
    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getOrgIdTokenComboBox();
    }

    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        // Single-token request with the CN region, unlike the access-key form, which sends two
        // keys.
        return new GetGrantInfosParams(getToken(configMainForm), RegionEnvEnum.CN);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        configMainForm.getGetAccessTokenLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getGetAccessTokenLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getGetAccessTokenLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderCNUrls.GET_ACCESS_TOKEN_URL);
            }
        });
    }

    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        // Combines the typed token with the chosen organization and the CN region at the moment of
        // the call.
        return LoginParams.fromPersonalToken(getToken(configMainForm), getOrganizationId(configMainForm), RegionEnvEnum.CN, LoginDedicatedType.STANDARD);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        configMainForm.getTokenLogInButton().addActionListener(e -> {
            // Without a project the click does nothing.
            if (project != null) {
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                if (setting != null) {
                    // Endpoint settings are checked and the personal-token mode recorded; a
                    // missing settings object only logs a warning and login still goes ahead.
                    configMainForm.checkEndpointConfigWhenAliyunLogin(project, setting);
                    setting.setLoginMode(LoginModeEnum.PERSONAL_TOKEN.getLabel());
                } else {
                    log.warn("Setting is null when token login button entered.");
                }

                // The button stays disabled after the click, so another login cannot start until
                // something re-enables it.
                configMainForm.getTokenLogInButton().setEnabled(false);
                configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Shows only the token panel and token login button; the other four login-mode radio
        // buttons are deselected by hand.
        configMainForm.getLogInByAccessTokenRadioButton().addActionListener(e -> {
            configMainForm.getAkConfigPanel().setVisible(false);
            configMainForm.getTokenConfigPanel().setVisible(true);
            configMainForm.getBtnLogin().setVisible(false);
            configMainForm.getAkLogInButton().setVisible(false);
            configMainForm.getTokenLogInButton().setVisible(true);
            configMainForm.getConfigAccessTokenUI().setLoginButtonState(configMainForm);
            configMainForm.getLogInByAccessTokenRadioButton().setSelected(true);
            configMainForm.getLoggedInByAccountRadioButton().setSelected(false);
            configMainForm.getLoggedInByAKRadioButton().setSelected(false);
            configMainForm.getDedicatedDomainRadioButton().setSelected(false);
            configMainForm.getAliyunIntlAccountRadioButton().setSelected(false);
        });
    }

    private String getToken(ConfigMainForm configMainForm) {
        // Plain text field, so the token is returned as typed and may be empty.
        return configMainForm.getAccessTokenTextField().getText();
    }
}
