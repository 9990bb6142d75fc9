/*
 * Access-key variant of the organization-picking login panel. The access key and secret key fields
 * both feed the shared orgIdComboBox through the base listeners. checkText needs both keys to be
 * non-blank before grant infos are fetched with the two keys and the CN region. A login click
 * records the access-key login mode in the persisted settings, then sends the keys and the
 * selected organization id to UserAuthService.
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

public class ConfigAccessKeyUI extends BaseConfigUI {
    private static final Logger log = Logger.getInstance(ConfigAccessKeyUI.class);

    @Override
    public void configTextField(Project project, ConfigMainForm configMainForm) {
        // An edit to either key clears the same combo box and schedules a refetch, since the grant
        // query uses both keys.
        configTextField(configMainForm.getAkTextField(), project, configMainForm,
                configMainForm.getOrgIdComboBox());
        configTextField(configMainForm.getSkTextField(), project, configMainForm,
                configMainForm.getOrgIdComboBox());
    }

    @Override
    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // Enabled only when both keys are present and a real organization is selected; the loading
        // placeholder or an empty box keeps it off.
        configMainForm.getAkLogInButton().setEnabled(checkText(configMainForm)
                && configMainForm.getOrgIdComboBox().getSelectedItem() instanceof AuthOrgItem);
    }

    @Override
    public boolean checkText(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(getLoginAccessKey(configMainForm))
                && StringUtils.isNotBlank(getLoginSecretKey(configMainForm));
    }

    @Override
    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getOrgIdComboBox();
    }

    @Override
    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        // Region is fixed to CN, both here and in getLoginParams.
        return new GetGrantInfosParams(getLoginAccessKey(configMainForm), getLoginSecretKey(configMainForm),
                RegionEnvEnum.CN);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        // Styled as a link with a hand cursor; a click opens the access key page in the browser.
        configMainForm.getGetAkLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getGetAkLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getGetAkLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderUrls.GET_ACCESS_KEY_URL);
            }
        });
    }

    @Override
    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        // The organization id is null when no AuthOrgItem is selected, a state in which
        // setLoginButtonState keeps the button disabled.
        return LoginParams.fromAccessKey(getLoginAccessKey(configMainForm),
                getLoginSecretKey(configMainForm), getOrganizationId(configMainForm), RegionEnvEnum.CN,
                LoginDedicatedType.STANDARD);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        configMainForm.getAkLogInButton().addActionListener(e -> {
            // With a null project the click does nothing.
            if (project != null) {
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                // Missing settings only log a warning; login still goes ahead without recording
                // the mode.
                if (null != setting) {
                    configMainForm.checkEndpointConfigWhenAliyunLogin(project, setting);
                    setting.setLoginMode(LoginModeEnum.ACCESS_KEY.getLabel());
                } else {
                    log.warn("Setting is null when ak login button entered.");
                }
                // Disabled before login starts, so further clicks are ignored. The same state
                // label shown to the user is handed to UserAuthService.login.
                configMainForm.getAkLogInButton().setEnabled(false);
                //设置登录的状态
                configMainForm.getLabelLoginState().setText(
                        CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Shows the access-key panel and button and hides the token panel and the account login
        // button. It then recomputes the button state, selects this radio and clears the four
        // others by hand.
        configMainForm.getLoggedInByAKRadioButton().addActionListener(e -> {
                    configMainForm.getAkConfigPanel().setVisible(true);
                    configMainForm.getTokenConfigPanel().setVisible(false);
                    configMainForm.getBtnLogin().setVisible(false);
                    configMainForm.getAkLogInButton().setVisible(true);
                    configMainForm.checkAndChangeEndpointWhenSelectAkLogin(project);
                    configMainForm.getConfigAccessKeyUI().setLoginButtonState(configMainForm);
                    configMainForm.getLoggedInByAKRadioButton().setSelected(true);
                    configMainForm.getLoggedInByAccountRadioButton().setSelected(false);
                    configMainForm.getLogInByAccessTokenRadioButton().setSelected(false);
                    configMainForm.getDedicatedDomainRadioButton().setSelected(false);
                    configMainForm.getAliyunIntlAccountRadioButton().setSelected(false);
                }
        );
    }

    public  String getLoginAccessKey(ConfigMainForm configMainForm) {
        return configMainForm.getAkTextField().getText();
    }

    public String getLoginSecretKey(ConfigMainForm configMainForm) {
        // Turns the password char array into a String. A null array gives null, which checkText
        // treats as blank.
        return Optional.ofNullable(configMainForm.getSkTextField().getPassword()).map(String::new).orElse(null);
    }

}
