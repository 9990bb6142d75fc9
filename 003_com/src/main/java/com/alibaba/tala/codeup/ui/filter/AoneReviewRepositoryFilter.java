/*
 * Lets the user limit the review list to all repositories or to the current project's repository.
 * Choosing ALL updates the label and notifies observers at once. Choosing CURRENT runs
 * CodeupCurrentRepoPresenter, whose callbacks on the AoneFilterView fill in the repository path
 * and display name, update the organization filter, refresh the label and notify observers. Each
 * menu selection also records an analytics event through RDataHelper. getFilter returns the
 * repository string of the selected option.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.RepositoryUrl;
import com.alibaba.tala.codeup.model.enums.AoneReviewFilterEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewRepositoryEnum;
import com.alibaba.tala.codeup.model.wrapper.RepositoryWrapper;
import com.alibaba.tala.codeup.presenter.CodeupCurrentRepoPresenter;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.AoneFilterView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AoneReviewRepositoryFilter extends BaseFilter {
    private Project project;
    private List<RepositoryWrapper> options;
    private RepositoryWrapper current;
    private BasePopupAction action;
    private AoneFilterView<RepositoryUrl> view;
    private CodeupCurrentRepoPresenter presenter;

    final private String EXTRA_INFO_REPOSITORY_URL_KEY = "repo_url";
    final private String EXTRA_INFO_REPOSITORY_DISPLAY_NAME_KEY = "repo_display_name";

    public AoneReviewRepositoryFilter(Project project) {
        super(project);
        this.project = project;
        // The action is built before init, so current is still null in its constructor and the
        // label starts empty until the view callbacks set it.
        this.action = new StatusPopupAction(project, TalaResourceBundle.getString("Aone.AoneReview.Filters.Repository"));
        init();
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // The ALL option is built without a repository value. The CURRENT option starts with ""
        // until the presenter reports a repository.
        return current.getRepository();
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        // Each init builds fresh option objects, view and presenter, and current then points at
        // the new CURRENT option.
        options = Lists.newArrayList();
        options.add(RepositoryWrapper.builder()
                .option(AoneReviewRepositoryEnum.ALL)
                .displayName(TalaResourceBundle.getString(AoneReviewRepositoryEnum.ALL.getResourceKey()))
                .build());
        options.add(RepositoryWrapper.builder()
                .option(AoneReviewRepositoryEnum.CURRENT)
                .repository("")
                .displayName(TalaResourceBundle.getString(AoneReviewRepositoryEnum.CURRENT.getResourceKey()))
                .build());
        view = new AoneFilterView<RepositoryUrl>() {
            @Override
            public void onFilterSuccess(RepositoryUrl repositoryUrl) {
                // Example: project "demo.git" in group "team" gives displayName "demo", repo
                // "team/demo" and the label "<CURRENT text>:demo". With a blank group, repo is
                // just "demo".
                String displayName = repositoryUrl.getProject().replace(".git", "");
                // group name
                String leadingGroup = Utils.isBlank(repositoryUrl.getGroup()) ? "" : repositoryUrl.getGroup() + "/";
                String repo = leadingGroup + displayName;

                // update organization filter
                if (AoneReviewRepositoryFilter.this.project != null && Utils.isNotBlank(repositoryUrl.getOrganization())) {
                    AoneReviewFilters aoneReviewFilters = FilterService.getInstance(AoneReviewRepositoryFilter.this.project).getAoneReviewFilters();
                    CodeupOrganizationFilter organizationFilter = (CodeupOrganizationFilter) aoneReviewFilters.get(AoneReviewFilterEnum.ORGANIZATION.name());
                    organizationFilter.updateOrganizationByRepository(repositoryUrl.getOrganization());
                }

                // repo is blank only when the group is blank and the project name is empty once
                // ".git" is removed. In that case the repository keeps its earlier value and the
                // label shows the plain CURRENT text.
                if (Utils.isNotBlank(repo)) {
                    // This changes the CURRENT option object itself, so its entry in options now
                    // holds the resolved repository and display name.
                    current.setRepository(repo);
                    current.setDisplayName(TalaResourceBundle.getString(AoneReviewRepositoryEnum.CURRENT.getResourceKey()) + ":" + displayName);
                } else {
                    current.setDisplayName(TalaResourceBundle.getString(AoneReviewRepositoryEnum.CURRENT.getResourceKey()));
                }
                action.updateFilterValueLabel(current.getDisplayName());
                setChanged();
                notifyObservers(project);
            }

            @Override
            public void onFilterFail(String message) {
                // On failure the label keeps the previous display name, and observers are still
                // notified so the list is refreshed with whatever repository current holds.
                action.updateFilterValueLabel(current == null ? "" : current.getDisplayName());
                setChanged();
                notifyObservers(project);
            }
        };
        presenter = new CodeupCurrentRepoPresenter(project, view);
        // init always adds two options, so CURRENT becomes the default and the presenter runs to
        // resolve it.
        if (options.size() > 1) {
            RepositoryWrapper option = options.get(1);
            current = option;
            presenter.run();
        } else {
            current = options.get(0);
        }
    }

    public final class StatusPopupAction extends BasePopupAction {
        private Project project;

        public StatusPopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.AONE_REVIEW.name(), label);
            this.project = project;
            // current is null on the first construction because the outer constructor calls init
            // after building this action.
            updateFilterValueLabel(current == null ? "" : current.getDisplayName());
        }

        @Override
        protected void createActions(@NotNull Consumer<AnAction> actionConsumer) {
            for (RepositoryWrapper option : options) {
                actionConsumer.consume(new DumbAwareAction(option.getDisplayName()) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        // For CURRENT, the label update and notification come from the presenter's
                        // view callbacks rather than from this handler.
                        if (AoneReviewRepositoryEnum.CURRENT == option.getOption()) {
                            current = option;
                            presenter.run();
                        } else {
                            current = option;
                            updateFilterValueLabel(current.getDisplayName());
                            setChanged();
                            notifyObservers(project);
                        }
                        // 埋下筛选事件
                        mine(option.getRepository(), option.getDisplayName());
                    }

                    // Records an AONE_REPOSITORY_FILTER event in the CODEUP_CR domain, with the
                    // option's repository and display name as extra info. For CURRENT, these
                    // values are read right after presenter.run returns.
                    private void mine(String repoUrl, String displayName) {
                        Map<String, String> extraInfo = new HashMap<String, String>();
                        extraInfo.put(EXTRA_INFO_REPOSITORY_URL_KEY, repoUrl);
                        extraInfo.put(EXTRA_INFO_REPOSITORY_DISPLAY_NAME_KEY, displayName);
                        RDataHelper.getInstance().addREvent(REvent.builder()
                                .domain(EventDomainEnum.CODEUP_CR.name())
                                .eventType(EventTypeEnum.AONE_REPOSITORY_FILTER)
                                .traceType(TraceTypeEnum.NORMAL)
                                .traceId(PluginUtils.generateTraceId(EventTypeEnum.AONE_REPOSITORY_FILTER))
                                .extraInfo(extraInfo)
                                .build());
                    }
                });
            }
        }

        @Override
        public void reset() {
            updateFilterValueLabel(current.getDisplayName());
        }

        @Override
        public String getFilter() {
            // Reports the STATUS name of AoneReviewFilterEnum as this action's filter id.
            return AoneReviewFilterEnum.STATUS.name();
        }
    }
}
