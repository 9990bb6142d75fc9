/*
 * Shows the user's current login identity, organization or individual, as a label with an expand
 * arrow, and lets the user switch to another identity from a popup list. The constructor builds
 * the label from the AuthStatus and subscribes to a project message bus topic that asks for the
 * switch popup. It then loads organization items on a worker thread through refreshOrganizations.
 * Each load is stored in identifyData and then applied on the Swing event thread, which turns on
 * hover behaviour only when at least one item has type "org". Choosing an item runs a background
 * task that asks the language service to switch accounts and, on success, publishes a profiler
 * reload event.
 */
package com.tordenix.intellij.cosy.ui.search.component.profiler;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.CosyStartupAdapter;
import com.tordenix.intellij.qoder.core.CosyStartupListener;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.BaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.SwitchAccountParams;
import com.tordenix.intellij.qoder.ui.config.AuthOrgItem;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.QoderProfilerReloadNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ShowSwitchIdentifyPopupNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ProfilerDisplayItemPanel extends JPanel implements Disposable {
    private final static Logger LOGGER = Logger.getInstance(ProfilerDisplayItemPanel.class);
    /**
     * Longer labels are cut to this many characters plus "...", so a 14-character org name shows
     * its first 10 characters followed by "...".
     */
    private final static int MAX_DISPLAY_NAME_LENGTH = 10;
    private final static int MAX_ITEM_WIDTH = 150;
    private final static int AVATAR_SIZE = 20;
    /**
     * Rows the popup shows at once before it scrolls.
     */
    private final static int MAX_VISIBLE_ORG_COUNT = 8;
    JLabel identityPopLabel;
    JLabel expandLabel;
    Project project;
    AuthStatus status;
    PrettyListPopup<AuthOrgItem> orgPopup;
    /**
     * Written by updateOrgIds off the event thread and read on the event thread by the hover
     * listener and showSwitchPopup, hence the atomic reference; it stays null until the first load
     * finishes.
     */
    AtomicReference<OrgIdentifyData> identifyData = new AtomicReference<>();
    /**
     * Kept in a field so the no-organization branch can detach the listener that an earlier load
     * attached.
     */
    MouseListener mouseListener;
    MessageBusConnection messageBusConnection;
    /**
     * Epoch millis when the last load started; the initial 0 lets the first call pass the
     * throttle.
     */
    AtomicLong lastRefreshTime = new AtomicLong(0);

    public ProfilerDisplayItemPanel(Project project, AuthStatus status) {
        super(new BorderLayout());
        this.project = project;
        this.status = status;
        // The popup calls onSelectProfiler with the row the user picks.
        orgPopup = new PrettyListPopup<>(project, this::onSelectProfiler, MAX_ITEM_WIDTH);
        orgPopup.setVisibleRowCount(MAX_VISIBLE_ORG_COUNT);
        // This connection belongs to the panel and is closed in dispose.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(ShowSwitchIdentifyPopupNotifier.SHOW_SWITCH_IDENTIFY_POPUP_NOTIFIER_TOPIC, this::showSwitchPopup);
        addIdentityLabel(status);
        addExpandLabel();
        // Runs after both labels are added so every child gets the tool window background.
        SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
        // Loading can wait on the service, so it runs on a worker thread instead of the
        // constructing thread.
        ThreadUtil.execute(this::refreshOrganizations);
    }

    private void addIdentityLabel(AuthStatus status) {
        identityPopLabel = getIdentityLabel(status);
        identityPopLabel.setFont(identityPopLabel.getFont().deriveFont(14f));
        identityPopLabel.setBorder(JBUI.Borders.empty(0, 4, 4, 0));
        // Stays disabled until a load finds an organization item.
        identityPopLabel.setEnabled(false);
        identityPopLabel.setForeground(ColorUtil.getTextForegroundColor());
        this.add(identityPopLabel, BorderLayout.WEST);
    }

    private void addExpandLabel() {
        expandLabel = new JLabel(AllIcons.Actions.ArrowExpand);
        expandLabel.setBorder(JBUI.Borders.empty());
        this.add(expandLabel, BorderLayout.EAST);
        // Shown only once updateProfilerUI finds an "org" item.
        expandLabel.setVisible(false);
    }

    /**
     * When checkCosy returns true, the items load immediately; otherwise the listener handed to
     * checkCosy loads them from onStartup.
     */
    public void refreshOrganizations() {
        // throttle: at most one refresh every 5 seconds
        if (System.currentTimeMillis() - lastRefreshTime.get() < 5_000) {
            LOGGER.debug("skip refresh organizations");
            return;
        }
        CosyStartupListener listener = new CosyStartupAdapter() {
            @Override
            public void onStartup() {
                updateOrgIds(project);
            }
        };
        if (Cosy.INSTANCE.checkCosy(project, true, Collections.singletonList(listener))) {
            updateOrgIds(project);
        }
    }

    /**
     * Finds whether any item has type "org" and the index of the item whose org id matches the
     * status; with no match the index stays 0, and with several matches the last one wins.
     * Example: items [personal, orgA, orgB] with status org id orgB give existOrg true and
     * currentIndex 2.
     */
    private void updateOrgIds(Project project) {
        // Stamped before the slow item lookup so calls arriving while it runs are throttled.
        lastRefreshTime.getAndSet(System.currentTimeMillis());
        boolean existOrg = false;
        int currentIndex = 0;
        List<AuthOrgItem> orgItems = LoginUtil.getOrgItems(project, status);
        LOGGER.info("get org items: " + orgItems.size());
        if (!orgItems.isEmpty()) {
            for (int i = 0; i < orgItems.size(); i++) {
                AuthOrgItem org = orgItems.get(i);
                if ("org".equals(org.getType())) {
                    existOrg = true;
                }
                if (status.getOrgId().equals(org.getOrgId())) {
                    currentIndex = i;
                }
            }
        }
        // Lambdas may only capture effectively final locals, so the loop results are copied.
        boolean finalExistOrg = existOrg;
        int finalSelectIndex = currentIndex;
        // Stored before the UI update is queued, so hovering or showSwitchPopup already sees the
        // new list.
        identifyData.getAndSet(new OrgIdentifyData(orgItems, existOrg, currentIndex));
        SwingUtilities.invokeLater(() -> updateProfilerUI(orgItems, finalExistOrg, finalSelectIndex));
    }

    /**
     * Without any "org" item the panel shows as disabled with the individual icon, and any earlier
     * hover listener and hand cursor are removed; otherwise it is enabled and hovering opens the
     * popup.
     */
    private void updateProfilerUI(List<AuthOrgItem> orgItems, boolean existOrg, int currentIndex) {
        if (!existOrg) {
            identityPopLabel.setEnabled(false);
            identityPopLabel.setIcon(LingmaIcons.EditionIndividualDisabledIcon);
            expandLabel.setVisible(false);
            if (mouseListener != null) {
                SwingUtil.foreachChildComponent(this, component -> {
                    component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    component.removeMouseListener(mouseListener);
                });
            }
        } else {
            identityPopLabel.setEnabled(true);
            identityPopLabel.setIcon(LoginUtil.getProfilerIcon(project, status));
            expandLabel.setVisible(true);

            // Entering highlights the panel and opens the popup beside it with currentIndex
            // preselected; exiting only restores the colours and leaves the popup to close on its
            // own.
            mouseListener = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    ProfilerDisplayItemPanel.this.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                    ProfilerDisplayItemPanel.this.identityPopLabel.setForeground(ColorUtil.getPopupMenuSelectionForeground());
                    ProfilerDisplayItemPanel.this.invalidate();
                    ProfilerDisplayItemPanel.this.repaint();
                    // Read at hover time so the newest stored load is shown.
                    OrgIdentifyData data = identifyData.get();
                    if (data != null) {
                        orgPopup.showLeftOrRight(ProfilerDisplayItemPanel.this, data.orgItems, data.currentIndex);
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    ProfilerDisplayItemPanel.this.setBackground(ColorUtil.getToolWindowBackgroundColor());
                    ProfilerDisplayItemPanel.this.identityPopLabel.setForeground(ColorUtil.getLabelForegroundColor());
                    ProfilerDisplayItemPanel.this.invalidate();
                    ProfilerDisplayItemPanel.this.repaint();
                }
            };
            SwingUtil.foreachChildComponent(this, component -> {
                component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                component.addMouseListener(mouseListener);
            });
        }
    }

    /**
     * Runs as a background task because the service check and the switch call can block.
     */
    private void onSelectProfiler(AuthOrgItem orgItem) {
        LOGGER.info("select profiler info:" + orgItem);
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Switch user identity") {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setText("Checking service process status");
                // Continues if the service already runs or waiting for it succeeds; otherwise the
                // switch is abandoned.
                if (!Cosy.INSTANCE.checkCosy(project) && !Cosy.INSTANCE.checkAndWaitCosyState(indicator, project)) {
                    LOGGER.warn("check cosy state error");
                    return;
                }
                indicator.setText("Switching user identity");
                SwitchAccountParams params = null;
                // Only "org" and "personal" map to switch parameters; any other type leaves params
                // null and ends the task.
                if ("org".equals(orgItem.getType())) {
                    params = SwitchAccountParams.createEnterprise(orgItem.getAliyunUid(), orgItem.getOrgId());
                } else if ("personal".equals(orgItem.getType())) {
                    params = SwitchAccountParams.createIndividual(orgItem.getAliyunUid());
                }
                if (params == null) {
                    LOGGER.warn("select profiler info error, params is null:" + orgItem);
                    return;
                }
                // A null result and a non-empty error code both count as failure and are only
                // logged, leaving the panel unchanged.
                BaseResult result = Cosy.INSTANCE.getLanguageService(project).switchAccount(params, 3_000L);
                if (result == null) {
                    LOGGER.warn("select profiler info error, result is null:" + orgItem);
                } else if (StringUtils.isNotEmpty(result.getErrorCode())) {
                    LOGGER.warn("select profiler info error, errorMsg is " + result.getErrorMessage() + ",errorCode is " + result.getErrorCode());
                } else {
                    LOGGER.info("select profiler info success:" + orgItem);
                    // The reload event is published on the event thread so subscribers can rebuild
                    // Swing components directly.
                    SwingUtilities.invokeLater(() -> {
                        project.getMessageBus().syncPublisher(QoderProfilerReloadNotifier.PROFILER_RELOAD_NOTIFIER_TOPIC).reloadProfiler();
                    });
                }
            }
        });
        
    }

    public void cancelPopup() {
        orgPopup.cancel();
    }

    /**
     * Invoked from the bus topic; when the service is ready, refreshOrganizations loads
     * synchronously, so the read below can see fresh items, but a throttled or deferred load
     * leaves the earlier snapshot, and nothing is shown if no load has finished.
     */
    void showSwitchPopup(Component component, RelativePoint point) {
        refreshOrganizations();
        OrgIdentifyData data = identifyData.get();
        if (data == null) {
            return;
        }
        orgPopup.showAtRelativePoint(point, data.orgItems, data.currentIndex, true);
    }

    /**
     * The VPC feature flag wins and shows the org name with the dedicated icon; a personal
     * standard user type or blank org name shows the individual text, with "（RAM）" appended for
     * sub-accounts; otherwise the org name is shown, using the dedicated icon only for the
     * enterprise dedicated type.
     */
    private JLabel getIdentityLabel(AuthStatus status) {
        String text = CosyBundle.message("settings.login.panel.identity.enterprise.standard");
        Icon icon = LingmaIcons.EditionEnterpriseStandardDisabledIcon;
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            text = status.getOrgName();
            icon = LingmaIcons.EditionEnterpriseDedicatedDisabledIcon;
        } else if (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(status.getUserType())
                || StringUtils.isBlank(status.getOrgName())) {
            text = CosyBundle.message("settings.login.panel.identity.individual");
            if (status.getIsSubAccount() != null && status.getIsSubAccount()) {
                text = text + "（RAM）";
            }
            icon = LingmaIcons.EditionIndividualDisabledIcon;
        } else {
            text = status.getOrgName();
            if (AuthUserTypeEnum.UserTypeEnterpriseDedicated.getUserType().equals(status.getUserType())) {
                icon = LingmaIcons.EditionEnterpriseDedicatedDisabledIcon;
            }
        }
        // Example: a 12-character name becomes its first 10 characters followed by "...".
        if (text.length() > MAX_DISPLAY_NAME_LENGTH) {
            text = text.substring( 0, MAX_DISPLAY_NAME_LENGTH) + "...";
        }
        return new JLabel(text, icon, JLabel.LEADING);
    }

    @Override
    public void dispose() {
        if (messageBusConnection != null) {
            messageBusConnection.disconnect();
        }
    }

    /**
     * One load's result, replaced as a whole so readers never mix a list and an index from
     * different loads.
     */
    @Data
    @AllArgsConstructor
    class OrgIdentifyData {
        List<AuthOrgItem> orgItems;
        boolean existOrg;
        int currentIndex;
    }
}
