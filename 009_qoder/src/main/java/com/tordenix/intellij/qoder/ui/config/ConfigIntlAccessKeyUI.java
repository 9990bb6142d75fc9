/*
 * Sets up the international access-key login section: the access key and secret key fields, the
 * helper link, the radio button and the login button. Both key fields feed the international
 * organization combo through the base helper. The login button is enabled only when both keys are
 * non-blank and an AuthOrgItem is selected. A click records INTL_ACCESS_KEY mode, disables the
 * button and sends INTL, STANDARD login params to UserAuthService together with the state label.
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
import java.util.Optional;

import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;

public class ConfigIntlAccessKeyUI extends BaseConfigUI {
    private static final Logger log = Logger.getInstance(ConfigIntlAccessKeyUI.class);

    @Override
    public void configTextField(Project project, ConfigMainForm configMainForm) {
        // Both fields are bound to the same combo, so editing either key can trigger a new
        // organization lookup.
        configTextField(configMainForm.getAkIntlTextField(), project, configMainForm, configMainForm.getOrgIntlIdComboBox());
        configTextField(configMainForm.getSkIntlTextField(), project, configMainForm, configMainForm.getOrgIntlIdComboBox());
    }

    @Override
    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // For example, with the access key filled but the secret empty, the button stays disabled
        // whatever the combo holds.
        configMainForm.getAkIntlLogInButton().setEnabled(checkText(configMainForm)
                && configMainForm.getOrgIntlIdComboBox().getSelectedItem() instanceof AuthOrgItem);
    }

    @Override
    public boolean checkText(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(getLoginIntlAccessKey(configMainForm)) && StringUtils.isNotBlank(getLoginIntlSecretKey(configMainForm));
    }

    @Override
    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getOrgIntlIdComboBox();
    }

    @Override
    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        // Grant lookup needs both keys and always uses the INTL region.
        return new GetGrantInfosParams(getLoginIntlAccessKey(configMainForm), getLoginIntlSecretKey(configMainForm), RegionEnvEnum.INTL);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        configMainForm.getGetIntlAkLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getGetIntlAkLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getGetIntlAkLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderUrls.GET_ACCESS_KEY_URL);
            }
        });
    }

    @Override
    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        // The organization id comes from the base class's combo selection.
        return LoginParams.fromAccessKey(getLoginIntlAccessKey(configMainForm), getLoginIntlSecretKey(configMainForm), getOrganizationId(configMainForm), RegionEnvEnum.INTL, LoginDedicatedType.STANDARD);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        configMainForm.getAkIntlLogInButton().addActionListener(e -> {
            if (project != null) {
                // If the persistent state is null, only a warning is logged; the login still
                // proceeds, but no mode is recorded.
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                if (setting != null) {
                    configMainForm.checkEndpointConfigWhenAliyunLogin(project, setting);
                    setting.setLoginMode(LoginModeEnum.INTL_ACCESS_KEY.getLabel());
                } else {
                    log.warn("Setting is null when ak login button entered.");
                }
                // change button style
                configMainForm.getAkIntlLogInButton().setEnabled(false);
                // The button is disabled before login starts, so a second click cannot launch
                // another login while this one runs. Nothing in this class re-enables it.
                configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Selecting key login shows the key panel, swaps the visible login buttons, may switch the
        // endpoint, recomputes the button state, and then explicitly clears the other three login
        // radios.
        configMainForm.getLoggedInByIntlAKRadioButton().addActionListener(e -> {
            configMainForm.getAkIntlConfigPanel().setVisible(true);
            configMainForm.getBtnIntlLogin().setVisible(false);
            configMainForm.getAkIntlLogInButton().setVisible(true);
            configMainForm.checkAndChangeEndpointWhenSelectIntlAkLogin(project);
            configMainForm.getConfigIntlAccessKeyUI().setLoginButtonState(configMainForm);
            configMainForm.getLoggedInByIntlAKRadioButton().setSelected(true);
            configMainForm.getLoggedInByIntlAccountRadioButton().setSelected(false);
            configMainForm.getDedicatedDomainRadioButton().setSelected(false);
            configMainForm.getAliyunAccountRadioButton().setSelected(false);
        });
    }

    public String getLoginIntlAccessKey(ConfigMainForm configMainForm) {
        return configMainForm.getAkIntlTextField().getText();
    }

    public String getLoginIntlSecretKey(ConfigMainForm configMainForm) {
        // getPassword yields a char array that is turned into a String. A null result stays null,
        // which StringUtils.isNotBlank treats as blank.
        return Optional.ofNullable(configMainForm.getSkIntlTextField().getPassword()).map(String::new).orElse(null);
    }
}
