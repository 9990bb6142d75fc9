/*
 * Receives guard events from a Guava event bus, which hands each posted object to the @Subscribe
 * method whose parameter type matches it, and turns each event into one job: sending a usage
 * record, checking for and installing a plugin update, starting project notifications, loading the
 * status bar hints widget, or refreshing review views after an account switch. Server calls go
 * through talaGuardModel, built once in the constructor. actionMonitor, pluginUpdate and notify
 * catch and log any exception so a failing event does not escape to the bus; talaToggleHints and
 * notifySwitchAccount have no such guard.
 */
package com.alibaba.tala.codeup.util.guard.event;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.GuardRestService;
import com.alibaba.tala.codeup.model.TalaGuardModel;
import com.alibaba.tala.codeup.model.TalaGuardModelImpl;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.PluginInfo;
import com.alibaba.tala.codeup.model.entity.PluginUpdateInfo;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.request.UsageRecordRequest;
import com.alibaba.tala.codeup.presenter.Presenter;
import com.alibaba.tala.codeup.setting.AoneSetting;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.filter.AoneReviewFilters;
import com.alibaba.tala.codeup.ui.filter.CodeupOrganizationFilter;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.PluginInfoUtil;
import com.alibaba.tala.codeup.util.PluginInstallUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.guard.hints.TalaTinyHintsService;
import com.alibaba.tala.codeup.util.guard.task.NotificationCallback;
import com.alibaba.tala.codeup.util.guard.task.NotificationExecutorService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.google.common.eventbus.Subscribe;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class TalaEventListener extends Presenter implements UsageRecordAware {
    private static final Logger  logger               = Logger.getInstance(TalaEventListener.class);

    /**
     * Set only by createService and left null when the REST service cannot be created; calls on it
     * then throw inside the handlers' try blocks and are only logged.
     */
    private TalaGuardModel       talaGuardModel;

    public TalaEventListener(Project project) {
        super(project);
        // Sets up talaGuardModel so the handlers below can reach the server.
        createService();
    }

    /**
     * Builds the guard model on the shared REST client; it stays null when the client cannot be
     * made.
     */
    @Override
    protected void createService() {
        super.createService();
        GuardRestService service = RetrofitService.getInstance().create(GuardRestService.class);
        if (service != null) {
            talaGuardModel = new TalaGuardModelImpl(service);
        }
    }

    /**
     * Action type this listener exposes through UsageRecordAware.
     */
    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.PLUGIN_UPDATE;
    }

    /**
     * Builds one usage record from the event's action, the local plugin and machine details, and
     * the logged-in user, then sends it through talaGuardModel. Nothing is sent when plugin info
     * is unavailable, and any failure is only logged.
     */
    @Subscribe
    public void actionMonitor(UsageMonitorEvent event) {
        try {
            PluginInfo pluginInfo = PluginInfoUtil.getPluginInfo();
            if (pluginInfo == null) {
                logger.info("actionMonitor pluginInfo is null");
                return;
            }
            UsageRecordRequest request = new UsageRecordRequest();
            // The enum name fills both action and actionName, so PLUGIN_UPDATE gives the string
            // "PLUGIN_UPDATE" for each.
            request.setAction(event.getActionEnum().name());
            request.setVersion(pluginInfo.getVersion());
            request.setIdeVersion(pluginInfo.getIdeVersion());
            request.setIpAddress(pluginInfo.getIpAddress());
            request.setMacAddress(pluginInfo.getMacAddress());
            request.setHostName(pluginInfo.getHostName());
            request.setOsVersion(pluginInfo.getOsVersion());
            request.setActionName(event.getActionEnum().name());
            // The application login user comes first and supplies its employee id as the user id.
            // The second account source, with its external uid, is used only when there is no
            // application login. With neither login, the record is sent without user fields.
            Optional<User> optional = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
            if (optional.isPresent()) {
                User user = optional.get();
                request.setUserId(user.getEmpId());
                request.setUserName(user.getName());
            } else {
                Optional<AoneUser> aoneUserOp = AoneSetting.getInstance().getLoginUser();
                if (aoneUserOp.isPresent()) {
                    request.setUserId(aoneUserOp.get().getExternUid());
                    request.setUserName(aoneUserOp.get().getName());
                }
            }
            talaGuardModel.addUsageRecord(request);
        } catch (Exception e) {
            logger.warn("actionMonitor error", e);
        }
    }

    /**
     * Fetches the latest release info from the server. It offers an update only when the event's
     * local version is non-empty and sorts before the server's version.
     */
    @Subscribe
    public void pluginUpdate(PluginUpdateEvent event) {
        try {
            PluginUpdateInfo updateInfo = talaGuardModel.getPluginUpdateInfo();
            if (updateInfo == null) {
                logger.warn("pluginUpdate updateInfo is null");
                return;
            }

            PluginInfo pluginInfo = event.getPluginInfo();
            if (pluginInfo == null) {
                logger.warn(" pluginUpdate pluginInfo is null");
                return;
            }

            // 用本地插件版本号对比服务端的最新版本号
            String version = pluginInfo.getVersion();
            String newVersion = updateInfo.getNewVersion();
            // compareTo is a plain character-by-character String comparison. Local "1.2.0" against
            // server "1.3.0" gives a negative result and triggers the update offer. Equal strings
            // give 0 and are logged as an unnecessary update.
            if (StringUtil.isNotEmpty(version) && (version.compareTo(newVersion) < 0)) {
                // Attaches the local info to the update data handed to the installer.
                updateInfo.setPluginInfo(pluginInfo);
                updateTalaPlugin(updateInfo);
            } else {
                logger.warn("unnecessary update");
            }
        } catch (Exception e) {
            logger.warn("pluginUpdate error", e);
        }
    }

    /**
     * Shows the server's update message as a notification. Clicking a link in it expires the
     * notification and queues a background download and install. On success a second notification
     * offers a restart link. A failed install or an exception shows an error asking for a manual
     * upgrade. Returns true as soon as the first notification is shown, before any install has
     * run.
     */
    private boolean updateTalaPlugin(PluginUpdateInfo pluginUpdateInfo) {
        NotificationListener listener = (notification, event) -> {
            notification.expire();
            // A null project makes this background task application-wide rather than tied to one
            // project.
            new Task.Backgroundable(null, "Codeup toolkit downloading ...") {
                @Override
                public void run(@NotNull final ProgressIndicator indicator) {
                    try {
                        boolean isSuc = PluginInstallUtil.installFromPluginInfo(pluginUpdateInfo);
                        if (isSuc) {
                            addStat(null);
                            NotificationListener notificationListener = (restartNotification, restartEvent) -> {
                                restartNotification.expire();
                                // For hyperlink events the description is the link's href, so only
                                // the 'restart' link in the message below restarts the IDE; any
                                // other click just closes the notification.
                                if (restartEvent.getDescription().contains("restart")) {
                                    ApplicationManagerEx.getApplicationEx().restart(true);
                                }
                            };
                            // The href 'restart' in this text is what the listener above checks
                            // for.
                            String message = "插件" + pluginUpdateInfo.getNewVersion() + "升级成功," + "点击"
                                + "<a href='restart'>重启IDE</a>" + "进行安装";
                            TalaNotification.project().info(null, notificationListener, message);
                        } else {
                            String message = "Codeup插件升级失败，请手动升级。";
                            TalaNotification.project().error(null, message);
                        }
                    } catch (Exception e) {
                        String message = "Codeup插件升级失败，请手动升级。";
                        TalaNotification.project().error(null, message);
                        logger.info("updateCodeupPlugin error:", e);
                    }
                }
            }.queue();
        };
        TalaNotification.project().info(null, listener, pluginUpdateInfo.getMessage());
        return true;
    }

    /**
     * Starts the project's NotificationExecutorService with a callback that shows each message it
     * produces in the tool window. Null or disposed projects are skipped, so no service is
     * requested for them.
     */
    @Subscribe
    public void notify(NotificationEvent event) {
        try {
            Project project = event.getProject();
            if (project == null || project.isDisposed()) {
                return;
            }
            // getService returns null when the service is not registered for the project; the
            // event is then ignored.
            NotificationExecutorService executorService = ServiceManager.getService(project, NotificationExecutorService.class);
            if (executorService != null) {
                executorService.start(project, new NotificationCallback() {
                    @Override
                    public void callback(String message) {
                        TalaNotification.toolWindow().info(event.getProject(), message);
                    }
                });
            }
        } catch (Exception e) {
            logger.warn("notify error:{}", e);
        }
    }

    /**
     * Asks the project's hints service to load its status bar widget. With no such service the
     * event is ignored; exceptions are not caught here.
     */
    @Subscribe
    public void talaToggleHints(TalaToggleHintsEvent event) {
        TalaTinyHintsService hintsService = ServiceManager.getService(event.getProject(), TalaTinyHintsService.class);
        if (hintsService != null) {
            hintsService.initHintsPanel(event.getProject());
        }
    }

    /**
     * After an account switch, the organization filter and the review list are brought up to date.
     * When the inherited project is null, every FilterService and AoneToolWindowService instance
     * is updated. Otherwise only the instances of that one project are updated.
     */
    @Subscribe
    public void notifySwitchAccount(AccountSwitchEvent event) {
        if (project == null) {
            List<FilterService> filterServices = FilterService.getAllInstances();
            for (FilterService filterService : filterServices) {
                AoneReviewFilters aoneReviewFilters = filterService.getAoneReviewFilters();
                // The ORGANIZATION entry is cast to CodeupOrganizationFilter so its update method
                // can be called.
                CodeupOrganizationFilter organizationFilter = (CodeupOrganizationFilter)aoneReviewFilters.get(AoneReviewFilterEnum.ORGANIZATION.name());
                organizationFilter.update();
            }

            List<AoneToolWindowService> services = AoneToolWindowService.getAllInstances();
            for (AoneToolWindowService service : services) {
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();
            }
        } else {
            // Same two steps as above, in the same order, for this listener's project alone.
            AoneReviewFilters aoneReviewFilters = FilterService.getInstance(project).getAoneReviewFilters();
            CodeupOrganizationFilter organizationFilter = (CodeupOrganizationFilter)aoneReviewFilters.get(AoneReviewFilterEnum.ORGANIZATION.name());
            organizationFilter.update();

            AoneToolWindowService service = AoneToolWindowService.getInstance(project);
            AoneReviewListWindow window = service.getAoneReviewListWindow();
            window.refreshReviewList();
        }
    }
}
