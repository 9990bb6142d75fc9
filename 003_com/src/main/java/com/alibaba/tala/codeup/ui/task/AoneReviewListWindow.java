/*
 * Builds the review list tool window. A header carries a filter-and-action toolbar on the left and
 * a second toolbar on the right, above a split of the review list and its preview. The window
 * loads the first page through its own presenter from the current filter condition, reloads
 * whenever the filters notify a change, and on success replaces the list panel's contents. As a
 * data provider it hands actions the selected review together with the active view mode. Later
 * pages are fetched by the list panel itself.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.DataKey;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.request.ListAoneReviewCondition;
import com.alibaba.tala.codeup.presenter.AoneReviewListPresenter;
import com.alibaba.tala.codeup.ui.filter.AoneReviewFilters;
import com.alibaba.tala.codeup.ui.filter.AoneReviewSearchFilter;
import com.alibaba.tala.codeup.ui.filter.Filter;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBSplitter;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class AoneReviewListWindow extends SimpleToolWindowPanel implements ReviewListView<AoneReview>, DataProvider {

    /**
     * Page size for the first page. The list panel's load-more path uses the same value of ten as
     * a literal.
     */
    public static final int PER_PAGE = 10;

    private Project project;

    private AoneReviewFilters aoneReviewFilters;
    private AoneReviewPreviewPanel aoneReviewPreviewPanel;
    private AoneReviewListPanel aoneReviewListPanel;
    private AoneReviewListPresenter presenter;

    private String traceId;

    private JPanel header;

    public AoneReviewListWindow(Project project) {
        super(true, false);

        this.project = project;
        // Filters come from the project's FilterService, which the list panel's load-more path
        // also reads, so both build their requests from the same condition.
        this.aoneReviewFilters = FilterService.getInstance(project).getAoneReviewFilters();
        this.presenter = new AoneReviewListPresenter(project, this);
        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_REFRESH_LIST);

        header = new JPanel(new BorderLayout());
        header.setBorder(IdeBorderFactory.createBorder(8));
        add(header, BorderLayout.NORTH);

        // Must run after aoneReviewFilters is set, because building this toolbar reads the filters
        // and registers the reload observer.
        ActionToolbar toolbar = createToolbar(project);
        toolbar.setTargetComponent(this);
        header.add(toolbar.getComponent(), BorderLayout.WEST);

        // 最右toolbar
        ActionToolbar toolbar3 = createToolbar(TalaDataKeys.AONE_REVIEW_LIST_EAST_TOOLBAR_GROUP_ID);
        toolbar3.setTargetComponent(this);
        header.add(toolbar3.getComponent(), BorderLayout.EAST);

        // preview & review list
        aoneReviewPreviewPanel = new AoneReviewPreviewPanel(project);
        // The preview panel is created first because the list panel pushes selection updates into
        // it.
        aoneReviewListPanel = new AoneReviewListPanel(project, aoneReviewPreviewPanel);

        // split panel
        JBSplitter splitter = new JBSplitter(false, 0.7f);
        splitter.setFirstComponent(aoneReviewListPanel);
        splitter.setSecondComponent(aoneReviewPreviewPanel);
        setContent(splitter);

        // fetch codeup reviews
        refreshReviewList();
    }

    public void refreshReviewList() {
        Pair<ListAoneReviewCondition, AoneReviewViewEnum> conditionPair = aoneReviewFilters.getCondition();

        // fetch codeup reviews
        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_REFRESH_LIST);
        // Always requests page 1, which onListSuccess treats as a fresh list.
        this.presenter.loadReviews(traceId, 1, PER_PAGE, conditionPair.first, conditionPair.second);
    }

    @Override
    public void onListSuccess(Page<AoneReview> result) {
        PluginUtils.statDeployEnd(true, "review list succeed" , new REvent(EventTypeEnum.AONE_REVIEW_REFRESH_LIST, traceId, EventDomainEnum.CODEUP_CR.name()));
        // Replaces the list with the first page. The lock is the AoneReviewListPanel class object,
        // so this block is serialised only against other code that locks on that same object.
        synchronized (AoneReviewListPanel.class) {
            aoneReviewListPanel.initReviews(result.getRecords(), PER_PAGE);
        }
    }

    @Override
    public void onListFail(String message) {
        PluginUtils.statDeployEnd(false, "review list failed" , new REvent(EventTypeEnum.AONE_REVIEW_REFRESH_LIST, traceId, EventDomainEnum.CODEUP_CR.name()));
        // A failed first-page load empties the list panel's model.
        aoneReviewListPanel.reviewListModel.removeAll();
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        if(TalaDataKeys.SELECTED_AONE_REVIEW.is(dataId)) {
            // The view is the second element of the filter condition pair. reviewOp is empty when
            // nothing is selected, and the pair is returned either way.
            AoneReviewViewEnum view = aoneReviewFilters.getCondition().getSecond();
            Optional<AoneReview> reviewOp = aoneReviewListPanel.getSelected();
            return Pair.create(view, reviewOp);
        }
        // Any other key falls through to SimpleToolWindowPanel.
        return super.getData(dataId);
    }

    private ActionToolbar createToolbar(Project project) {
        ActionManager manager = ActionManager.getInstance();

        // sub action group
        DefaultActionGroup finalActionGroup = new DefaultActionGroup();
        DefaultActionGroup filterGroup = new DefaultActionGroup();
        // Each filter adds its action in the order getFilters returns them, with a separator after
        // any search filter.
        for(Filter f : aoneReviewFilters.getFilters()) {
            filterGroup.add(f.getAction());
            if(f instanceof AoneReviewSearchFilter) {
                filterGroup.add(new Separator());
            }
        }
        // This ties every filter change to a first-page reload. An observer is added each time
        // this method runs, and the constructor runs it once.
        this.aoneReviewFilters.addObserver((o,arg)->refreshReviewList());
        // Constraints.FIRST keeps the filter actions at the start of the toolbar, ahead of the
        // registered group.
        finalActionGroup.add(filterGroup, Constraints.FIRST);
        finalActionGroup.add(new Separator());

        // action group
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(TalaDataKeys.AONE_REVIEW_LIST_TOOLBAR_GROUP_ID.getKey());
        // The registered list toolbar group follows the filters, with a separator on each side.
        finalActionGroup.add(group);

        finalActionGroup.add(new Separator());

        return manager.createActionToolbar("Tala.Pro.AoneReviewList", finalActionGroup, true);
    }

    private ActionToolbar createToolbar(DataKey key) {
        ActionManager manager = ActionManager.getInstance();

        // action group
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(key.getKey());

        // Both toolbars use the same place name. The group is looked up by key and cast to
        // DefaultActionGroup.
        return manager.createActionToolbar("Tala.Pro.AoneReviewList", group, true);
    }
}
