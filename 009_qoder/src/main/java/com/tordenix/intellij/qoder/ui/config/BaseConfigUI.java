/*
 * Shared base for login settings panels where an organization must be picked before logging in.
 * setup asks the subclass to wire its credential fields, installs a combo box renderer, then wires
 * the helper label, login button and radio button. Editing a credential field clears the
 * organization combo box and schedules a fetch, and losing focus fetches at once. A fetch shows a
 * loading entry, then a background task asks the language service for grant infos and refills the
 * combo box on the Swing thread. The login button turns on only once a real organization item is
 * selected.
 */
package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.CosyStartupAdapter;
import com.tordenix.intellij.qoder.core.CosyStartupListener;
import com.tordenix.intellij.qoder.core.lsp.model.AuthGrantInfoResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthGrantInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseConfigUI {
    private static final Logger LOGGER = Logger.getInstance(BaseConfigUI.class);
    /**
     * Static, so one debouncer is shared by every panel instance and by every subclass.
     */
    protected static final Debouncer DEBOUNCER = new Debouncer();

    /**
     * Passed with TimeUnit.MILLISECONDS each time configOrgLogin schedules a fetch through
     * DEBOUNCER.
     */
    protected static final long FETCH_DELAY_MILLIS = 500;

    public abstract void configTextField(Project project, ConfigMainForm configMainForm);
    public abstract void setLoginButtonState(ConfigMainForm configMainForm);
    /**
     * Must be true only when the credentials needed for the grant query are filled in;
     * fetchOrganizations and updateOrgIds both stop when it is false.
     */
    public abstract boolean checkText(ConfigMainForm configMainForm);
    public abstract JComboBox<Object> getOrgIdComboBox(ConfigMainForm configMainForm);
    /**
     * May return null, in which case updateOrgIds returns without querying.
     */
    public abstract GetGrantInfosParams getGrantInfosParams(ConfigMainForm configMainForm);
    public abstract void configHelperLabel(ConfigMainForm configMainForm);

    public abstract LoginParams getLoginParams(ConfigMainForm configMainForm);
    public abstract void configLoginButton(Project project, ConfigMainForm configMainForm);
    public abstract void configLoginRadioButton(Project project, ConfigMainForm configMainForm);

    /**
     * Wires one panel in a fixed order: credential field listeners first, then the combo box
     * renderer, then the helper label, login button and radio button hooks from the subclass.
     */
    public void setup(Project project,ConfigMainForm configMainForm) {
        configTextField(project, configMainForm);
        getOrgIdComboBox(configMainForm).setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // A null value keeps the default rendering, which is what an empty model shows as
                // its selection.
                if (value == null) {
                    return label;
                }
                // AuthOrgItem entries show their display text, also as a tooltip for clipped
                // names; anything else, such as the loading placeholder string, falls back to
                // toString.
                if (value instanceof AuthOrgItem) {
                    setText(((AuthOrgItem) value).getDisplay());
                    label.setToolTipText(((AuthOrgItem) value).getDisplay());
                } else {
                    setText(value.toString());
                    label.setToolTipText(value.toString());
                }

                return label;
            }
        });
        configHelperLabel(configMainForm);
        configLoginButton(project, configMainForm);
        configLoginRadioButton(project, configMainForm);
    }

    /**
     * Returns the key of the selected AuthOrgItem, or null while the box is empty or still shows
     * the loading placeholder.
     */
    public String getOrganizationId(ConfigMainForm configMainForm) {
        JComboBox<Object> orgIdComboBox = getOrgIdComboBox(configMainForm);
        if (orgIdComboBox.getSelectedItem() == null ||
                !(orgIdComboBox.getSelectedItem() instanceof AuthOrgItem)) {
            return null;
        }
        return ((AuthOrgItem) orgIdComboBox.getSelectedItem()).getKey();
    }

    /**
     * A null field gets no listeners. Focus loss fetches right away when needFetchOrganizations
     * allows it, while every insert, remove or attribute change goes through configOrgLogin.
     */
    protected void configTextField(JTextField textField, Project project,
            ConfigMainForm configMainForm, JComboBox<Object> orgIdComboBox) {
        if (textField == null) {
            return;
        }
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (needFetchOrganizations(configMainForm)) {
                    fetchOrganizations(project, configMainForm);
                }
            }
        });
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                configOrgLogin(orgIdComboBox, configMainForm, project);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                configOrgLogin(orgIdComboBox, configMainForm, project);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                configOrgLogin(orgIdComboBox, configMainForm, project);
            }
        });
    }

    /**
     * Clearing the model drops any selected AuthOrgItem. setLoginButtonState then disables login,
     * and checkComboBoxItem no longer short-circuits the scheduled fetchOrganizations.
     */
    protected void configOrgLogin(JComboBox<Object> orgIdComboBox, ConfigMainForm configMainForm, Project project) {
        orgIdComboBox.setModel(new DefaultComboBoxModel<>());
        setLoginButtonState(configMainForm);
        DEBOUNCER.debounce(() -> fetchOrganizations(project, configMainForm), FETCH_DELAY_MILLIS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Hook that lets subclasses suppress the focus-lost fetch; the default always allows it.
     */
    protected boolean needFetchOrganizations(ConfigMainForm configMainForm) {
        return true;
    }

    /**
     * Does nothing until checkText passes. It also returns early when a real organization is
     * already selected, so a focus loss after a finished fetch does not query again.
     */
    protected void fetchOrganizations(Project project, ConfigMainForm configMainForm) {
        if (checkText(configMainForm)) {
            final JComboBox<Object> orgIdComboBox = getOrgIdComboBox(configMainForm);
            if (checkComboBoxItem(orgIdComboBox)) {
                return;
            }
            // This single placeholder string keeps the box non-empty. Because it is not an
            // AuthOrgItem, login stays disabled and getOrganizationId returns null.
            orgIdComboBox.setModel(new DefaultComboBoxModel<>(
                    Collections.singletonList(CosyBundle.message("settings.login.label.orgs.loading")).toArray()));
            orgIdComboBox.setSelectedIndex(0);

            // The grant request runs through ThreadUtil, off the calling thread. When checkCosy
            // returns true, updateOrgIds runs at once; the listener handed to checkCosy also calls
            // updateOrgIds from onStartup.
            ThreadUtil.execute(() -> {
                CosyStartupListener listener = new CosyStartupAdapter() {
                    @Override
                    public void onStartup() {
                        updateOrgIds(project, configMainForm);
                    }
                };
                if (Cosy.INSTANCE.checkCosy(project, true, Collections.singletonList(listener))) {
                    updateOrgIds(project, configMainForm);
                }
            });
        }
    }

    /**
     * True only when a model exists and its selection is an AuthOrgItem; a null model, no
     * selection or the placeholder string all give false.
     */
    private boolean checkComboBoxItem(JComboBox<Object> orgIdComboBox) {
        return !(orgIdComboBox.getModel() == null ||
                orgIdComboBox.getSelectedItem() == null ||
                !(orgIdComboBox.getSelectedItem() instanceof AuthOrgItem));
    }

    /**
     * Rechecks the credentials, since the fields can change between scheduling the fetch and this
     * run.
     */
    private void updateOrgIds(Project project, ConfigMainForm configMainForm) {
        GetGrantInfosParams getGrantInfosParams = getGrantInfosParams(configMainForm);
        if (!checkText(configMainForm) || null == getGrantInfosParams) {
            return;
        }
        AuthGrantInfoResult authGrantInfoResult = Cosy.INSTANCE.getLanguageService(project)
                .getGrantInfoResult(getGrantInfosParams, 3000L);
        List<AuthOrgItem> orgIds = new ArrayList<>();
        final JComboBox<Object> orgIdComboBox = getOrgIdComboBox(configMainForm);
        // A null result skips both branches and ends in an empty combo box plus the not-applicable
        // toast.
        if (authGrantInfoResult != null) {
            List<AuthGrantInfo> authGrantInfos = authGrantInfoResult.getAccountInfo();
            if (CollectionUtils.isNotEmpty(authGrantInfos)) {
                for (AuthGrantInfo info : authGrantInfos) {
                    // Personal grants are dropped when filterPersonaType is true. A personal entry
                    // keys on the user, has no org id and shows the user name. An organization
                    // entry carries the user id, org id and org name. Other grant types are
                    // ignored. Example: one personal and one organization grant give two items by
                    // default, and one when filtered.
                    if ("personal".equals(info.getGrantType()) && filterPersonaType()) continue;
                    LOGGER.debug("get login grant info:" + info);
                    if ("personal".equals(info.getGrantType())) {
                        AuthOrgItem personalItem = new AuthOrgItem(info.getUserId(), null, info.getUserName(),
                                "personal");
                        orgIds.add(personalItem);
                    } else if ("organization".equals(info.getGrantType())) {
                        AuthOrgItem orgItem = new AuthOrgItem(info.getUserId(), info.getOrgId(), info.getOrgName(),
                                "org");
                        orgIds.add(orgItem);
                    }
                }
            } else if (authGrantInfoResult.getErrorCode() != null) {
                notificationError(project, authGrantInfoResult.getErrorCode(), orgIdComboBox);
                setLoginButtonState(configMainForm);
                LOGGER.warn("get auth grant info error, errorMsg is " + authGrantInfoResult.getErrorMessage()
                        + ",errorCode is " + authGrantInfoResult.getErrorCode());
                return;
            }
        }
        // Model changes run on the Swing event thread. The first item is preselected, which lets
        // setLoginButtonState enable login. An empty list, whether from no grants or from
        // filtering, gives a toast instead.
        SwingUtilities.invokeLater(() -> {
            orgIdComboBox.setModel(new DefaultComboBoxModel<>(orgIds.toArray(new AuthOrgItem[0])));
            if (!orgIds.isEmpty()) {
                orgIdComboBox.setSelectedIndex(0);
            } else {
                NotificationFactory.showToast(orgIdComboBox, MessageType.ERROR,
                        CosyBundle.messageVpc("notifications.auth.org.list.not.apply"));
            }
            setLoginButtonState(configMainForm);
        });
    }

    /**
     * Returns silently for a null project, a blank code, or any code outside the five mapped ones,
     * so an unknown code shows no toast.
     */
    private void notificationError(Project project, String errorCode, JComponent component) {
        if (project == null || StringUtils.isBlank(errorCode)) {
            return;
        }

        String errorMsg = null;
        // errorCode来自于lsp server响应
        switch (errorCode) {
            case "unknown_error":
                errorMsg = CosyBundle.message("aksk.error.unknown");
                break;
            case "network_error":
                errorMsg = CosyBundle.message("aksk.error.network.error");
                break;
            case "token_wrong_error":
                errorMsg = CosyBundle.message("access.token.wrong");
                break;
            case "ak_sk_wrong_error":
                errorMsg = CosyBundle.message("aksk.error.aksk.wrong");
                break;
            case "server_error":
                errorMsg = CosyBundle.message("aksk.error.server.error");
                break;
            default:
                break;
        }

        if (StringUtils.isBlank(errorMsg)) {
            return;
        }

        // Copied into an effectively final local because the lambda cannot capture errorMsg, which
        // is reassigned.
        String finalErrorMsg = errorMsg;
        SwingUtilities.invokeLater(() -> NotificationFactory.showToast(component, MessageType.ERROR, finalErrorMsg));
    }

    /**
     * Hook: returning true removes personal grants from the organization list; the default keeps
     * them.
     */
    protected boolean filterPersonaType() {
        return false;
    }
}
