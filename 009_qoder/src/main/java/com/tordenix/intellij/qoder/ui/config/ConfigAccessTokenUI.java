/*
 * Personal-token variant of the organization-picking login panel. One token field drives
 * orgIdTokenComboBox through the base listeners, checkText needs only a non-blank token, and grant
 * infos are requested with the token and the CN region. Because filterPersonaType returns true,
 * personal grants are dropped and only organization entries are offered. A login click stores the
 * personal-token mode in the persisted settings, then sends the token and the selected
 * organization id to UserAuthService.
 */
package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.core.lsp.model.model.LoginDedicatedType;
import com.tordenix.intellij.qoder.core.lsp.model.model.RegionEnvEnum;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.search.enums.LoginModeEnum;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyBrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;

public class ConfigAccessTokenUI extends BaseConfigUI {
    private static final Logger log = Logger.getInstance(ConfigAccessTokenUI.class);

    @Override
    public void configTextField(Project project, ConfigMainForm configMainForm) {
        // Uses the token-specific combo box, so its fetches and clears never touch the access-key
        // panel's box.
        configTextField(configMainForm.getAccessTokenTextField(), project,
                configMainForm, configMainForm.getOrgIdTokenComboBox());
    }

    @Override
    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // Same rule as checkText plus a real organization selection. With personal grants filtered
        // out, an account that has only personal grants leaves the button disabled.
        configMainForm.getTokenLogInButton().setEnabled(StringUtils.isNotBlank(getToken(configMainForm))
                && getOrgIdComboBox(configMainForm).getSelectedItem() instanceof AuthOrgItem);
    }

    @Override
    public boolean checkText(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(getToken(configMainForm));
    }

    @Override
    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getOrgIdTokenComboBox();
    }

    @Override
    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        // Only the token and the fixed CN region go into the grant query.
        return new GetGrantInfosParams(getToken(configMainForm), RegionEnvEnum.CN);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        // Styled as a link with a hand cursor; a click opens the token page in the browser.
        configMainForm.getGetAccessTokenLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getGetAccessTokenLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getGetAccessTokenLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderUrls.GET_ACCESS_TOKEN_URL);
            }
        });
    }

    @Override
    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        // The organization id is read from the token combo box, because getOrganizationId goes
        // through the getOrgIdComboBox override.
        return LoginParams.fromPersonalToken(getToken(configMainForm),
                getOrganizationId(configMainForm), RegionEnvEnum.CN, LoginDedicatedType.STANDARD);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        configMainForm.getTokenLogInButton().addActionListener(e -> {
            // With a null project the click does nothing.
            if (project != null) {
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                // Missing settings only log a warning; login still goes ahead without recording
                // the mode.
                if (null != setting) {
                    configMainForm.checkEndpointConfigWhenAliyunLogin(project, setting);
                    setting.setLoginMode(LoginModeEnum.PERSONAL_TOKEN.getLabel());
                } else {
                    log.warn("Setting is null when token login button entered.");
                }
                // Disabled before login starts, so further clicks are ignored while
                // UserAuthService handles the request.
                configMainForm.getTokenLogInButton().setEnabled(false);
                // 设置登录的状态
                configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Shows the token panel and button, and hides the access-key panel, the access-key button
        // and the account login button. It then recomputes the button state and sets the five
        // radio buttons by hand.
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
                }
        );
    }

    /**
     * Returns the raw text. Blank or whitespace-only tokens fail checkText, but surrounding spaces
     * are not trimmed.
     */
    private String getToken(ConfigMainForm configMainForm) {
        return configMainForm.getAccessTokenTextField().getText();
    }

    /**
     * Makes updateOrgIds skip personal grants for this panel.
     */
    @Override
    protected boolean filterPersonaType() {
        return true;
    }

}
