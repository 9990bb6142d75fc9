/*
 * Builds a compact identity widget: a label with an edition icon and a shortened name on the left,
 * and an expand arrow on the right that appears only when the account has an organization entry.
 * The constructor builds both labels, subscribes to a project message-bus topic that opens the
 * switch popup at a given point, and starts a background refresh. Each refresh loads the
 * organization items, stores them in identifyData as one snapshot, then on the Swing thread
 * switches hover handling on or off. Picking a popup entry switches the account in a background
 * task and, on success, publishes a profiler reload on the message bus.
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
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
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

/**
 * Shows current profiler icon and supports switching profiler functionality
 */
public class ProfilerDisplayItemPanel extends JPanel implements Disposable {
    private static final Logger LOGGER = Logger.getInstance(ProfilerDisplayItemPanel.class);
    /**
     * Names longer than this are cut to this many characters plus "...", so a 14-character name
     * shows as 13 characters.
     */
    private static final int MAX_DISPLAY_NAME_LENGTH = 10;
    private static final int MAX_ITEM_WIDTH = 150;
    private static final int AVATAR_SIZE = 20;
    /**
     * Passed to the popup as its visible row count.
     */
    private static final int MAX_VISIBLE_ORG_COUNT = 8;

    /**
     * Built by getIdentityLabel and created disabled; updateProfilerUI enables it only when an
     * organization item exists.
     */
    JLabel identityPopLabel;

    JLabel expandLabel;

    Project project;

    AuthStatus status;

    PrettyListPopup<AuthOrgItem> orgPopup;

    /**
     * Written by updateOrgIds, which can run on a worker thread, and read on the Swing thread by
     * the hover handler and showSwitchPopup. It stays null until the first update finishes, and
     * both readers check for that.
     */
    AtomicReference<OrgIdentifyData> identifyData = new AtomicReference<>();

    /**
     * The one listener installed on every child component; kept so it can be removed before a new
     * one is added or when the organization entry disappears.
     */
    MouseListener mouseListener;

    // Track message bus connection for proper cleanup
    MessageBusConnection messageBusConnection;

    // Prevent frequent refresh operations (minimum 5 seconds interval)
    AtomicLong lastRefreshTime = new AtomicLong(0);

    /**
     * Order matters here: orgPopup must exist before the subscription, because showSwitchPopup
     * uses it. Both labels must be added before the background colouring step, which only reaches
     * children present at that moment.
     */
    public ProfilerDisplayItemPanel(Project project, AuthStatus status) {
        super(new BorderLayout());
        this.project = project;
        this.status = status;
        this.orgPopup = new PrettyListPopup<>(project, this::onSelectProfiler, MAX_ITEM_WIDTH);
        this.orgPopup.setVisibleRowCount(MAX_VISIBLE_ORG_COUNT);
        this.messageBusConnection = project.getMessageBus().connect();
        this.messageBusConnection.subscribe(ShowSwitchIdentifyPopupNotifier.SHOW_SWITCH_IDENTIFY_POPUP_NOTIFIER_TOPIC, this::showSwitchPopup);
        addIdentityLabel(status);
        addExpandLabel();
        SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
        // The refresh runs off the Swing thread, and its UI changes return to it through
        // invokeLater in updateOrgIds.
        ThreadUtil.execute(this::refreshOrganizations);
    }

    private void addIdentityLabel(AuthStatus status) {
        identityPopLabel = getIdentityLabel(status);
        identityPopLabel.setFont(identityPopLabel.getFont().deriveFont(14.0F));
        identityPopLabel.setBorder(JBUI.Borders.empty(0, 4, 4, 0));
        identityPopLabel.setEnabled(false);
        identityPopLabel.setForeground(ColorUtil.getTextForegroundColor());
        this.add(identityPopLabel, BorderLayout.WEST);
    }

    private void addExpandLabel() {
        expandLabel = new JLabel(AllIcons.Actions.ArrowExpand);
        expandLabel.setBorder(JBUI.Borders.empty());
        this.add(expandLabel, BorderLayout.EAST);
        // Stays hidden until updateProfilerUI finds at least one item of type "org".
        expandLabel.setVisible(false);
    }

    /**
     * lastRefreshTime starts at 0, so the first call always passes the check. The timestamp is
     * written in updateOrgIds, not here, so a call that ends up waiting for startup does not stamp
     * it. Example: an update at 10000 ms followed by a call at 13000 ms gives 3000 < 5000 and is
     * skipped.
     */
    public void refreshOrganizations() {
        // Check if we need to throttle refresh requests (minimum 5 seconds interval)
        long currentTime = System.currentTimeMillis();
        long timeSinceLastRefresh = currentTime - lastRefreshTime.get();
        if (timeSinceLastRefresh < 5000) { // 5 seconds minimum interval
            LOGGER.debug("skip refresh organizations");
            return;
        }

        CosyStartupListener listener = new CosyStartupAdapter() {
            @Override
            public void onStartup() {
                updateOrgIds(project);
            }
        };
        // When checkCosy returns true, the organizations are loaded right away. The adapter passed
        // in lets onStartup run the same update instead.
        if (Cosy.INSTANCE.checkCosy(project, true, Collections.singletonList(listener))) {
            updateOrgIds(project);
        }
    }

    /**
     * 获取组织列表
     */
    private void updateOrgIds(Project project) {
        // Record refresh time
        lastRefreshTime.getAndSet(System.currentTimeMillis());

        // True if any item has type "org"; that alone decides whether the switch popup is offered.
        boolean existOrg = false;

        // Falls back to 0 when no item's orgId equals the status orgId. If several items match,
        // the last one wins. Objects.equals also matches two null ids. Example: items [personal,
        // orgA, orgB] with status orgId orgB gives 2.
        int currentIndex = 0;

        // The size() call in the log below assumes this list is never null.
        List<AuthOrgItem> orgItems = LoginUtil.getOrgItems(project, status);
        LOGGER.info(String.format("[ProfilerIcon] get org items: %d, status.orgId=%s, status.userType=%s",
                orgItems.size(), status.getOrgId(), status.getUserType()));

        if (!orgItems.isEmpty()) {
            for (int i = 0; i < orgItems.size(); i++) {
                AuthOrgItem orgItem = orgItems.get(i);
                LOGGER.info(String.format("[ProfilerIcon] orgItem[%d]: type=%s, orgId=%s, name=%s, icon isNull=%b",
                        i, orgItem.getType(), orgItem.getOrgId(), orgItem.getName(), orgItem.getIcon() == null));
                if ("org".equals(orgItem.getType())) {
                    existOrg = true;
                }

                if (Objects.equals(status.getOrgId(), orgItem.getOrgId())) {
                    currentIndex = i;
                }
            }
        }

        // Final copies so the invokeLater lambda can capture the computed values.
        boolean finalExistOrg = existOrg;
        int finalSelectIndex = currentIndex;
        LOGGER.info(String.format("[ProfilerIcon] updateOrgIds result: existOrg=%b, currentIndex=%d", existOrg, currentIndex));

        // Update data atomically
        identifyData.getAndSet(new OrgIdentifyData(orgItems, finalExistOrg, finalSelectIndex));
        // Always update UI components on Swing EDT
        SwingUtilities.invokeLater(() -> updateProfilerUI(orgItems, finalExistOrg, finalSelectIndex));
    }

    /**
     * Update profiler UI and event listeners
     *
     * @param orgItems     Organization list
     * @param existOrg     Whether enterprise identity exists
     * @param currentIndex Current selected index
     */
    private void updateProfilerUI(List<AuthOrgItem> orgItems, boolean existOrg, int currentIndex) {
        // Runs on the Swing thread via invokeLater from updateOrgIds.
        LOGGER.info(String.format("[ProfilerIcon] updateProfilerUI: existOrg=%b, currentIndex=%d, orgItems.size=%d",
                existOrg, currentIndex, orgItems.size()));
        // With no organization, hovering does nothing: the listener is removed from every child
        // and the cursor goes back to the default.
        if (!existOrg) {
            // Individual identity
            Icon disabledIcon = LingmaIcons.EditionIndividualDisabledIcon;
            LOGGER.info(String.format("[ProfilerIcon] Setting disabled individual icon, isNull=%b", disabledIcon == null));
            this.identityPopLabel.setEnabled(false);
            this.identityPopLabel.setIcon(disabledIcon);
            expandLabel.setVisible(false);
            if (mouseListener != null) {
                SwingUtil.foreachChildComponent(this, component -> {
                    component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    component.removeMouseListener(mouseListener);
                });
            }
        } else {
            // Enterprise identity
            identityPopLabel.setEnabled(true);
            Icon profilerIcon = LoginUtil.getProfilerIcon(project, status);
            LOGGER.info(String.format("[ProfilerIcon] Setting profiler icon for org user, isNull=%b", profilerIcon == null));
            identityPopLabel.setIcon(profilerIcon);

            expandLabel.setVisible(true);
            // Drop the previous listener so repeated refreshes don't stack handlers
            if (mouseListener != null) {
                // Pins the previous instance before the field is replaced below, so the lambda
                // removes the old listener rather than the new one.
                MouseListener oldListener = mouseListener;
                SwingUtil.foreachChildComponent(this, component -> component.removeMouseListener(oldListener));
            }
            // Hovering highlights the panel and opens the popup. It reads the latest identifyData
            // snapshot instead of this method's arguments, so data from later refreshes reaches an
            // already-installed listener.
            mouseListener = new MouseAdapter() {
                @Override
                public void mouseEntered(java.awt.event.MouseEvent e) {
                    ProfilerDisplayItemPanel.this.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                    ProfilerDisplayItemPanel.this.identityPopLabel.setForeground(ColorUtil.getPopupMenuSelectionForeground());
                    ProfilerDisplayItemPanel.this.invalidate();
                    ProfilerDisplayItemPanel.this.repaint();

                    // Use the updated orgItems from identifyData
                    OrgIdentifyData data = identifyData.get();
                    if (data != null) {
                        // Anchors the popup to this panel and passes the index of the current
                        // identity.
                        orgPopup.showLeftOrRight(ProfilerDisplayItemPanel.this, data.orgItems, data.currentIndex);
                    }
                }

                @Override
                public void mouseExited(java.awt.event.MouseEvent e) {
                    ProfilerDisplayItemPanel.this.setBackground(ColorUtil.getToolWindowBackgroundColor());
                    ProfilerDisplayItemPanel.this.identityPopLabel.setForeground(ColorUtil.getLabelForegroundColor());
                    ProfilerDisplayItemPanel.this.invalidate();
                    ProfilerDisplayItemPanel.this.repaint();
                }
            };

            // Attached to each child rather than to the panel itself, so entering either label
            // triggers the hover behaviour.
            SwingUtil.foreachChildComponent(this, component -> {
                component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                component.addMouseListener(mouseListener);
            });
        }
    }

    /**
     * Given to the popup as its callback in the constructor. The switch runs as a background task,
     * so the service calls stay off the Swing thread.
     */
    private void onSelectProfiler(AuthOrgItem orgItem) {
        LOGGER.info("select profiler info:" + orgItem);
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Switch user identity") {
            @SuppressWarnings("UnstableApiUsage")
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setText("Checking service process status");
                // The task aborts only when checkCosy fails and waiting via checkAndWaitCosyState
                // also fails.
                if (!Cosy.INSTANCE.checkCosy(project) && !Cosy.INSTANCE.checkAndWaitCosyState(indicator, project)) {
                    LOGGER.warn("check cosy state error");
                    return;
                }
                indicator.setText("Switching user identity");
                SwitchAccountParams params = null;
                // Type "org" switches to the enterprise identity using uid and orgId, and
                // "personal" switches to the individual identity. Any other type leaves params
                // null and ends the task after a warning.
                if ("org".equals(orgItem.getType())) {
                    params = SwitchAccountParams.createEnterprise(orgItem.getAliyunUid(), orgItem.getOrgId());
                } else if ("personal".equals(orgItem.getType())) {
                    params = SwitchAccountParams.createIndividual(orgItem.getAliyunUid());
                }
                if (params == null) {
                    LOGGER.warn("select profiler info error, params is null:" + orgItem);
                    return;
                }
                // 3 * 1000L is a 3000 ms timeout. Success means a non-null result with an empty
                // error code. Only then is the reload published, on the Swing thread; this panel
                // does not update itself here.
                BaseResult result = Cosy.INSTANCE.getLanguageService(project).switchAccount(params, 3 * 1000L);
                if (result == null) {
                    LOGGER.warn("select profiler info error, result is null:" + orgItem);
                } else if (StringUtils.isNotEmpty(result.getErrorCode())) {
                    LOGGER.warn("select profiler info error, errorMsg is " + result.getErrorMessage() + ",errorCode is " + result.getErrorCode());
                } else {
                    LOGGER.info("select profiler info success:" + orgItem);
                    SwingUtilities.invokeLater(() -> {
                        project.getMessageBus().syncPublisher(QoderProfilerReloadNotifier.PROFILER_RELOAD_NOTIFIER_TOPIC).reloadProfiler();
                    });
                }
            }
        });
    }

    /**
     * Closes the organization popup if it is open.
     */
    public void cancelPopup() {
        this.orgPopup.cancel();
    }

    /**
     * Handler for the switch-popup topic. Because the refresh may be throttled or delayed until
     * startup, the popup shows the snapshot from before this call. It returns silently if no
     * snapshot exists yet.
     */
    void showSwitchPopup(Component component, RelativePoint point) {
        refreshOrganizations();
        OrgIdentifyData data = identifyData.get();
        if (data == null) {
            return;
        }
        this.orgPopup.showAtRelativePoint(point, data.orgItems, data.currentIndex, true);
    }

    /**
     * Branch priority: the VPC feature flag wins and uses the org name with the dedicated icon.
     * Next, a personal-standard user type or a blank org name gives the individual text, with
     * "（RAM）" appended for sub-accounts. Otherwise the org name is used, with the dedicated icon
     * for current or legacy dedicated types and the standard default for the rest. Every icon
     * chosen is a disabled variant.
     */
    private JLabel getIdentityLabel(AuthStatus status) {
        String text = CosyBundle.message("settings.login.panel.identity.enterprise.standard");
        Icon icon = LingmaIcons.EditionEnterpriseStandardDisabledIcon;
        String iconType = "EnterpriseStandardDisabled";

        // The feature defaults to false when not configured.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            text = status.getOrgName();
            icon = LingmaIcons.EditionEnterpriseDedicatedDisabledIcon;
            iconType = "EnterpriseDedicatedDisabled";
        } else if (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(status.getUserType()) || StringUtils.isBlank(status.getOrgName())) {
            text = CosyBundle.message("settings.login.panel.identity.individual");
            if (status.getIsSubAccount() != null && status.getIsSubAccount()) {
                text += "（RAM）";
            }
            icon = LingmaIcons.EditionIndividualDisabledIcon;
            iconType = "IndividualDisabled";
        } else {
            text = status.getOrgName();
            if (AuthUserTypeEnum.UserTypeEnterpriseDedicated.getUserType().equals(status.getUserType()) ||
                    AuthUserTypeEnum.UserTypeEnterpriseDedicatedLegacy.getUserType().equals(status.getUserType())) {
                icon = LingmaIcons.EditionEnterpriseDedicatedDisabledIcon;
                iconType = "EnterpriseDedicatedDisabled";
            }
        }

        // Truncation happens after the RAM suffix is added, so a long individual label can lose
        // the suffix. Example: "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJ...".
        if (text.length() > MAX_DISPLAY_NAME_LENGTH) {
            text = text.substring(0, MAX_DISPLAY_NAME_LENGTH) + "...";
        }

        LOGGER.info(String.format("[ProfilerIcon] getIdentityLabel: text=%s, iconType=%s, icon isNull=%b, userType=%s, orgName=%s",
                text, iconType, icon == null, status.getUserType(), status.getOrgName()));

        return new JLabel(text, icon, JLabel.LEADING);
    }

    /**
     * Cleanup resources when the panel is no longer needed.
     */
    @Override
    public void dispose() {
        // Disconnect message bus to prevent memory leaks
        if (messageBusConnection != null) {
            // Ends the subscription made in the constructor, so the topic stops calling into a
            // disposed panel.
            messageBusConnection.disconnect();
        }
    }

    /**
     * Snapshot that identifyData swaps in one step, so readers always see items, flag and index
     * from the same refresh. Lombok generates the accessors and the three-argument constructor
     * used in updateOrgIds.
     */
    @Data
    @AllArgsConstructor
    class OrgIdentifyData {
        List<AuthOrgItem> orgItems;
        boolean existOrg;
        int currentIndex;
    }
}
