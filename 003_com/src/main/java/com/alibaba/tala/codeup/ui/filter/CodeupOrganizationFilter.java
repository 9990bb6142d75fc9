/*
 * Tracks which organization the AONE_REVIEW filters are scoped to, keeping the local choice and
 * the OrganizationStore model in step. initOrganizations loads the user's organizations when the
 * toolkit login check passes. It keeps the stored organization if its id is in that list,
 * otherwise picks and stores the first loaded organization, and otherwise warns and falls back to
 * an organization with empty id and name. The popup reloads the list each time it builds its menu,
 * and picking an entry updates current, the store, the label and observers. update, reset and
 * updateOrganizationByRepository change the choice from outside and relabel without notifying
 * observers.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;
import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.service.devops.DevopsService;
import com.tordenix.intellij.service.devops.impl.DevopsServiceImpl;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CodeupOrganizationFilter extends BaseFilter {
    /**
     * Organizations for the user; replaced by initOrganizations and again every time the popup
     * builds its menu.
     */
    private List<DevopsOrganization> statues;

    /**
     * Never left null after init: it is either the stored, first loaded or empty fallback
     * organization.
     */
    private DevopsOrganization current;

    private BasePopupAction action;
    /**
     * Assigned in initOrganizations during construction, before createActions uses it.
     */
    private DevopsService devopsService;

    /**
     * Telemetry extra-info keys for the selected organization's id and name.
     */
    private final String EXTRA_INFO_ORGANIZATION_ID = "organization_id";
    private final String EXTRA_INFO_ORGANIZATION_NAME = "organization_name";


    public CodeupOrganizationFilter(Project project) {
        super(project);
        // Must run before the popup is created, since its constructor reads current for the
        // initial label.
        init();

        action = new StatusPopupAction(project, TalaResourceBundle.getString("Aone.AoneOrganization.Filters.Name"));
    }

    private void init() {
        initOrganizations();
    }

    /**
     * Reloads organizations and relabels the popup; observers are not notified.
     */
    public void update() {
        initOrganizations();

        action.reset();
    }

    public void updateOrganizationByRepository(String repoOrganization) {
        // With no organizations loaded there is nothing to match, so current and the store stay
        // unchanged.
        if (Utils.isEmpty(statues)) {
            return;
        }

        for (DevopsOrganization org : statues) {
            // Exact id match; when no organization matches, the choice, label and store stay as
            // they were.
            if (org.getOrganizationId().equals(repoOrganization)) {
                current = org;

                action.reset();

                OrganizationModel organizationModel = new OrganizationModel();
                organizationModel.setOrganizationId(current.getOrganizationId());
                organizationModel.setOrganizationName(current.getOrganizationName());

                // Persists the repository's organization to the shared store so it matches
                // current; observers are not notified.
                ServiceManager.getService(OrganizationStore.class).setModel(organizationModel);

                break;
            }
        }
    }

    private void initOrganizations() {
        devopsService = DevopsServiceImpl.getInstance();

        // Stays empty when the login check fails, which sends the method to the warning branch.
        List<DevopsOrganization> organizations = new ArrayList<>();
        if (LoginUtil.checkToolkitLogin()) {
            organizations = devopsService.listUserOrganization();
        }
        statues = organizations;

        OrganizationModel model = ServiceManager.getService(OrganizationStore.class).getModel();

        // The stored model counts only if it has both id and name and its id is among the loaded
        // organizations; e.g. a stored id missing from a fresh list makes the first loaded
        // organization current and overwrites the store.
        boolean organizationModelExist = null != model && null != model.getOrganizationId() && null != model.getOrganizationName();
        boolean organizationModelEffective = organizationModelExist && !(null == organizations || organizations.isEmpty()) && organizations.stream().anyMatch(org -> org.getOrganizationId().equals(model.getOrganizationId()));

        if (organizationModelExist && organizationModelEffective) {
            // current is built from the stored model through AoneConverter rather than taken from
            // the list.
            current = AoneConverter.convert(model);
        } else if (null != organizations && !organizations.isEmpty()) {
            current = organizations.get(0);

            OrganizationModel organizationModel = new OrganizationModel();
            organizationModel.setOrganizationId(current.getOrganizationId());
            organizationModel.setOrganizationName(current.getOrganizationName());

            ServiceManager.getService(OrganizationStore.class).setModel(organizationModel);
        } else {
            // Picks the warning by cause: not logged in versus logged in with no organizations.
            if (!LoginUtil.checkToolkitLogin()) {
                TalaNotification.aoneToolWindow().warn(project, TalaResourceBundle.getString("Codeup.OrganizationFilter.NoLogin"));
            } else {
                TalaNotification.aoneToolWindow().warn(project, TalaResourceBundle.getString("Aone.AoneOrganization.Filters.NoOrgWarning"));
            }
            // Empty id and name give getFilter and the popup label non-null values when no
            // organization is available.
            DevopsOrganization devopsOrganization = new DevopsOrganization("", "");
            current = devopsOrganization;
        }
    }


    @Override
    public AnAction getAction() {
        return action;
    }

    @Override
    @Nullable
    public String getFilter() {
        // The organization id of the choice, empty in the fallback case.
        return current.getOrganizationId();
    }

    @Override
    public void reset() {
        // Full reload of the organizations and the stored-model check, then relabel.
        init();
        action.reset();
    }

    public final class StatusPopupAction extends BasePopupAction {
        private Project project;

        public StatusPopupAction(Project project, String label) {
            // Registers under the AONE_REVIEW group with the localized organization label.
            super(project, FilterService.FilterGroup.AONE_REVIEW.name(), label);
            this.project = project;

            updateFilterValueLabel(current.getOrganizationName());
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // Triggers toolkit login when the check fails, then reloads the list from the service,
            // replacing statues, and builds one entry per organization.
            if (!LoginUtil.checkToolkitLogin()) {
                LoginUtil.toolkitLogin();
            }
            statues = devopsService.listUserOrganization();
            for (DevopsOrganization status : statues) {
                // Each entry supplies login-check, login, event-type and logger hooks to
                // GeneralDumbAwareAction, with the selection itself in doActionPerformed.
                actionConsumer.consume(new GeneralDumbAwareAction(status.getOrganizationName()) {
                    @Override
                    public boolean checkLogin() {
                        return LoginUtil.checkToolkitLogin();
                    }

                    @Override
                    public void login(AnActionEvent e) {
                        LoginUtil.toolkitLogin();
                    }

                    @Override
                    public EventTypeEnum getActionEnum() {
                        return EventTypeEnum.AONE_ORGANIZATION_FILTER;
                    }

                    @Override
                    public Logger getLogger() {
                        return Logger.getInstance(this.getClass());
                    }

                    @Override
                    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
                        // Order: local choice, shared store, label, then setChanged before
                        // notifyObservers so observers see the new id through getFilter.
                        current = status;
                        updateCurrentOrganization(status);
                        updateFilterValueLabel(current.getOrganizationName());

                        setChanged();
                        notifyObservers(project);

                        reportEvent(status);
                    }

                    private void reportEvent(DevopsOrganization org) {
                        Map<String, String> extraInfo = new HashMap<>();
                        extraInfo.put(EXTRA_INFO_ORGANIZATION_ID, org.getOrganizationId());
                        extraInfo.put(EXTRA_INFO_ORGANIZATION_NAME, org.getOrganizationName());
                    }
                });
            }
        }

        @Override
        public void reset() {
            // Only relabels from the outer current value.
            updateFilterValueLabel(current.getOrganizationName());
        }

        @Override
        public String getFilter() {
            // Identifies this popup's filter as ORGANIZATION.
            return AoneReviewFilterEnum.ORGANIZATION.name();
        }

        private void updateCurrentOrganization(DevopsOrganization status) {
            String organizationId = status.getOrganizationId();
            String organizationName = status.getOrganizationName();

            // Skips the store write when the chosen id equals the stored one; a null id fails this
            // check and is written.
            if (null != organizationId && organizationId.equals(ServiceManager.getService(OrganizationStore.class).getModel().getOrganizationId())) {
                return;
            }

            OrganizationModel organizationModel = new OrganizationModel();
            organizationModel.setOrganizationId(organizationId);
            organizationModel.setOrganizationName(organizationName);

            ServiceManager.getService(OrganizationStore.class).setModel(organizationModel);
        }
    }
}
