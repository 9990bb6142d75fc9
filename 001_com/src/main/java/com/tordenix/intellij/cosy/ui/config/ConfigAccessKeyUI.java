/*
 * Wires up the access-key variant of the login settings form: an access-key field and a secret-key
 * field, an organization combo box, a help link and a dedicated login button. Text-field listeners
 * from the base class feed the shared org combo box, and setLoginButtonState enables login only
 * when both keys are filled and a real organization entry is selected. Clicking login records the
 * login mode in the persistent settings and shows a logging-in message. It then hands LoginParams,
 * built from the current field contents, to UserAuthService together with the state label for its
 * progress. Choosing the access-key radio button swaps the visible panels and buttons and clears
 * every other login-mode radio button by hand.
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
import java.util.Optional;

import javax.swing.JComboBox;

import org.apache.commons.lang3.StringUtils;

/**
 * QoderCN 登录界面之 AccessKey 登录
 */
public class ConfigAccessKeyUI extends BaseConfigUI{

    private static final Logger log = Logger.getInstance(ConfigAccessKeyUI.class);

    /**
     * Both key fields are bound to the same org combo box, so editing either one goes through the
     * base class handling for that box.
     */
    public void configTextField(Project project, ConfigMainForm configMainForm) {
        configTextField(configMainForm.getAkTextField(), project, configMainForm, configMainForm.getOrgIdComboBox());
        configTextField(configMainForm.getSkTextField(), project, configMainForm, configMainForm.getOrgIdComboBox());
    }

    public void setLoginButtonState(ConfigMainForm configMainForm) {
        // Requires an AuthOrgItem selection, so an empty box or any entry of another type keeps
        // the button disabled even when both keys are filled.
        configMainForm.getAkLogInButton().setEnabled(checkText(configMainForm) && configMainForm.getOrgIdComboBox().getSelectedItem() instanceof AuthOrgItem);
    }

    public boolean checkText(ConfigMainForm configMainForm) {
        return StringUtils.isNotBlank(getLoginAccessKey(configMainForm)) && StringUtils.isNotBlank(getLoginSecretKey(configMainForm));
    }

    public JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm) {
        return configMainForm.getOrgIdComboBox();
    }

    /**
     * Request built from the two typed keys with the CN region; blank keys are not filtered here.
     */
    public GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm) {
        return new GetGrantInfosParams(getLoginAccessKey(configMainForm), getLoginSecretKey(configMainForm), RegionEnvEnum.CN);
    }

    @Override
    public void configHelperLabel(ConfigMainForm configMainForm) {
        configMainForm.getGetAkLabel().setForeground(ColorUtil.getLinkForegroundColor());
        configMainForm.getGetAkLabel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        configMainForm.getGetAkLabel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CosyBrowserUtil.browse(QoderCNUrls.GET_ACCESS_KEY_URL);
            }
        });
    }

    /**
     * Reads all fields at call time, so the parameters reflect what is typed when login is
     * pressed.
     */
    public LoginParams getLoginParams(ConfigMainForm configMainForm) {
        return LoginParams.fromAccessKey(getLoginAccessKey(configMainForm), getLoginSecretKey(configMainForm), getOrganizationId(configMainForm), RegionEnvEnum.CN, LoginDedicatedType.STANDARD);
    }

    @Override
    public void configLoginButton(Project project, ConfigMainForm configMainForm) {
        // Clicks are ignored when no project is available.
        configMainForm.getAkLogInButton().addActionListener(e -> {
            if (project != null) {
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                if (setting != null) {
                    // Endpoint settings are checked and the login mode saved before login starts;
                    // if settings are missing the login still proceeds after a warning.
                    configMainForm.checkEndpointConfigWhenAliyunLogin(project, setting);
                    setting.setLoginMode(LoginModeEnum.ACCESS_KEY.getLabel());
                } else {
                    log.warn("Setting is null when ak login button entered.");
                }

                // Disabling the button before the call keeps repeat clicks from starting
                // overlapping logins.
                configMainForm.getAkLogInButton().setEnabled(false);
                configMainForm.getLabelLoginState().setText(CosyBundle.message("settings.login.account.tips.state.logging.in"));
                LoginParams loginParams = getLoginParams(configMainForm);
                // The state label is passed along so the auth service can report the outcome in
                // the form.
                UserAuthService.getInstance().login(project, configMainForm.getLabelLoginState(), loginParams);
            }
        });
    }

    @Override
    public void configLoginRadioButton(Project project, ConfigMainForm configMainForm) {
        // Radio buttons are synchronized manually: this one is selected and the four other login
        // options are deselected on each click.
        configMainForm.getLoggedInByAKRadioButton().addActionListener(e -> {
            configMainForm.getAkConfigPanel().setVisible(true);
            configMainForm.getTokenConfigPanel().setVisible(false);
            configMainForm.getBtnLogin().setVisible(false);
            configMainForm.getAkLogInButton().setVisible(true);
            // Endpoint adjustment runs before the button state is recomputed for the newly shown
            // panel.
            configMainForm.checkAndChangeEndpointWhenSelectAkLogin(project);
            configMainForm.getConfigAccessKeyUI().setLoginButtonState(configMainForm);
            configMainForm.getLoggedInByAKRadioButton().setSelected(true);
            configMainForm.getLoggedInByAccountRadioButton().setSelected(false);
            configMainForm.getLogInByAccessTokenRadioButton().setSelected(false);
            configMainForm.getDedicatedDomainRadioButton().setSelected(false);
            configMainForm.getAliyunIntlAccountRadioButton().setSelected(false);
        });
    }

    public String getLoginAccessKey(ConfigMainForm configMainForm) {
        return configMainForm.getAkTextField().getText();
    }

    public String getLoginSecretKey(ConfigMainForm configMainForm) {
        // Turns the password field's char array into a String, yielding null if the field returns
        // null.
        return Optional.ofNullable(configMainForm.getSkTextField().getPassword()).map(String::new).orElse(null);
    }
}
