/*
 * Shows the commits of one review task in a tool-window panel and, when commits are selected,
 * merges their file changes per path into a changes browser on the right. One constructor fills a
 * single table; the other fills two stacked tables: commits only in the target branch above,
 * commits only in the source branch below. The constructors run in a fixed order: build
 * components, lay them out, fill the commit lists, then attach listeners. The order matters
 * because each listener captures the list field as it is at registration. Selecting the first row
 * at the end fires a listener, so the browser opens with changes shown. getData exposes the task
 * and the selected changes to toolbar actions.
 */
package com.alibaba.tala.codeup.ui.legend;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Commit;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.dvcs.DvcsUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.actions.OpenRepositoryVersionAction;
import com.intellij.openapi.vcs.changes.actions.ShowDiffWithLocalAction;
import com.intellij.openapi.vcs.changes.ui.SimpleChangesBrowser;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.LinkedMultiMap;
import com.intellij.util.diff.Diff;
import com.intellij.util.diff.FilesTooBigForDiffException;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.function.BiFunction;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 承载TalaTask核心逻辑的面板，所有数据、交互逻辑的封装
 */
public class TalaReviewTaskDetailsPanel extends SimpleToolWindowPanel {
    private static final Logger LOGGER = Logger.getInstance(TalaReviewTaskDetailsPanel.class);
    private final Project project;
    private final TalaReviewTaskViewEnum view;
    private final TalaReviewTask talaReviewTask;

    /**
     * 单表格视图
     */
    private List<Commit> singleCommits;
    /**
     * Each model row index equals the index of the same commit in singleCommits, because rows are
     * added in list order.
     */
    private DefaultTableModel singleCommitsModel;
    private JBTable singleCommitsTable;

    /**
     * 双表格视图，从Target分支特有的
     */
    private List<Commit> upperCommits;
    private DefaultTableModel upperCommitsModel;
    private JBTable upperCommitsTable;
    /**
     * Only created in dual mode; updateCommitsList with two lists relies on it.
     */
    private Splitter leftSplitter;
    /**
     * 双表格视图，从Source分支特有的
     */
    private List<Commit> lowerCommits;
    private DefaultTableModel lowerCommitsModel;
    private JBTable lowerCommitsTable;

    /**
     * 右侧的变更树，一个库中的源文件变更
     */
    private MyChangesBrowser changesBrowser;

    /**
     * Must be set before initUI and initLayout run, since initLayout chooses the layout from it.
     */
    private boolean dualTableView = false;

    public TalaReviewTaskDetailsPanel(Project project, TalaReviewTaskViewEnum view, TalaReviewTask talaReviewTask, List<Commit> commits) {
        super(false);
        this.project = project;
        this.view = view;
        this.talaReviewTask = talaReviewTask;
        initUI();
        initLayout();
        // Must run before initListener, otherwise the listener would capture a null singleCommits.
        updateCommitsList(commits);
        initListener();

        // Selecting a row fires the selection listener, so the first commit's changes are loaded
        // immediately.
        if (singleCommitsTable.getRowCount() > 0) {
            singleCommitsTable.setRowSelectionInterval(0, 0);
        }
    }

    public TalaReviewTaskDetailsPanel(Project project, TalaReviewTaskViewEnum view, TalaReviewTask talaReviewTask, List<Commit> commitsFirst, List<Commit> commitsSecond) {
        super(false);
        this.project = project;
        this.view = view;
        this.talaReviewTask = talaReviewTask;
        this.dualTableView = true;
        initUI();
        initLayout();
        // In dual mode singleCommits stays null, but the single table never gets rows, so its
        // listener never reads the list.
        updateCommitsList(commitsFirst, commitsSecond);
        initListener();

        if (upperCommitsTable.getRowCount() > 0) {
            upperCommitsTable.setRowSelectionInterval(0, 0);
        }
    }

    private void initUI() {
        // 提交记录表格
        this.singleCommitsModel = createTableModel();
        this.singleCommitsTable = createTable(singleCommitsModel);

        this.upperCommitsModel = createTableModel();
        this.upperCommitsTable = createTable(upperCommitsModel);

        this.lowerCommitsModel = createTableModel();
        this.lowerCommitsTable = createTable(lowerCommitsModel);

        // 右侧变更树
        this.changesBrowser = createRepoBrowserPanel();
    }


    private void initLayout() {
        // 左右拖动面板
        Splitter overallSplitter = new Splitter(false, 0.7f);

        if (dualTableView) {
            // Builds a panel with an HTML caption naming both branches above a scrollable table;
            // the flag chooses which branch is described as having the extra commits.
            BiFunction<JBTable, Boolean, JPanel> wrapperTableWithLabel = (table, isTargetToSource) -> {

                String desc;
                if (isTargetToSource) {
                    desc = String.format("<html>Commits that exist in target branch <code><b>%s</b></code> but don't exist in source branch <code><b>%s</b></code></html>",
                            talaReviewTask.getTargetBranch(), talaReviewTask.getSourceBranch());
                } else {
                    desc = String.format("<html>Commits that exist in source branch <code><b>%s</b></code> but don't exist in target branch <code><b>%s</b></code></html>",
                            talaReviewTask.getSourceBranch(), talaReviewTask.getTargetBranch());
                }
                JPanel panel = new JPanel(new BorderLayout());
                JBLabel descriptionLabel = new JBLabel(desc, UIUtil.ComponentStyle.SMALL);
                descriptionLabel.setBorder(JBUI.Borders.empty(5));

                panel.add(descriptionLabel, BorderLayout.NORTH);
                panel.add(new JBScrollPane(table));
                return panel;
            };

            this.leftSplitter = new Splitter(true, 0.5f);
            leftSplitter.setFirstComponent(wrapperTableWithLabel.apply(this.upperCommitsTable, true));
            leftSplitter.setSecondComponent(wrapperTableWithLabel.apply(this.lowerCommitsTable, false));

            overallSplitter.setFirstComponent(leftSplitter);
        } else {
            // In single mode the two dual tables are created but never added to the layout.
            overallSplitter.setFirstComponent(ScrollPaneFactory.createScrollPane(singleCommitsTable));
        }
        overallSplitter.setSecondComponent(changesBrowser);

        setContent(overallSplitter);
        // The toolbar is attached after the content so that both are in place once the constructor
        // finishes.
        setToolbar(createToolbar(project).getComponent());
    }

    private void initListener() {
        // 加载diff
        addTableListener(singleCommitsTable, singleCommits);
        // Each dual table clears the other's selection, so the browser only ever reflects commits
        // from one table.
        addTableListener(upperCommitsTable, upperCommits, lowerCommitsTable);
        addTableListener(lowerCommitsTable, lowerCommits, upperCommitsTable);
    }

    private void addTableListener(JBTable table, List<Commit> commits, JBTable... tableToClearSelection) {
        table.getSelectionModel().addListSelectionListener(e -> {

            // For the single table the varargs array is empty rather than null, so the loop simply
            // does nothing.
            if (tableToClearSelection != null) {
                for (JBTable tableToClear : tableToClearSelection) {
                    tableToClear.clearSelection();
                }
            }

            int[] indices = table.getSelectedRows();
            if (null == indices || indices.length == 0) {
                return;
            }
            // 加载改动
            List<Commit> selectedCommitList = new ArrayList<>();
            for (int i : indices) {
                // The table has an auto row sorter, so view indices are converted back to model
                // indices, which match positions in the commit list.
                selectedCommitList.add(commits.get(table.convertRowIndexToModel(i)));
            }
            // 按CommitTime排序一下，从最早的Commit依次应用文件改动
            Collections.sort(selectedCommitList, (o1, o2) -> Comparing.compare(o1.getCommitTime(), o2.getCommitTime()));
            // 合并改动
            List<Change> changes = new ArrayList<>();
            for (Commit commit : selectedCommitList) {
                changes.addAll(commit.getChanges());
            }
            List<Change> zipChanges = zipChanges(changes);
            changesBrowser.setChangesToDisplay(zipChanges);
        });
    }

    /**
     * Line and file totals produced by changeStat; toString gives for example
     * TaskChangeSummary[addedLines=2, removedLines=1, fileCount=1].
     */
    static class TaskChangeSummary {
        int addedLines;
        int removedLines;
        int fileCount;

        @Override
        public String toString() {
            return new StringJoiner(", ", TaskChangeSummary.class.getSimpleName() + "[", "]")
                    .add("addedLines=" + addedLines)
                    .add("removedLines=" + removedLines)
                    .add("fileCount=" + fileCount)
                    .toString();
        }
    }

    /**
     * Counts one file per change and diffs the before and after text by line, treating a missing
     * revision or missing content as an empty string. For example, before "a\nb" and after
     * "a\nc\nd" yields one hunk with 1 deleted and 2 inserted lines.
     */
    public static TaskChangeSummary changeStat(List<Change> changes) {
        TaskChangeSummary taskChangeSummary = new TaskChangeSummary();
        for (Change change : changes) {
            taskChangeSummary.fileCount++;
            Diff.Change change1 = null;
            try {
                ContentRevision beforeRevision = change.getBeforeRevision();
                String beforeContent = beforeRevision == null ? "" : beforeRevision.getContent();
                beforeContent = beforeContent == null ? "" : beforeContent;
                ContentRevision afterRevision = change.getAfterRevision();
                String afterContent = afterRevision == null ? "" : afterRevision.getContent();
                afterContent = afterContent == null ? "" : afterContent;
                change1 = Diff.buildChanges(beforeContent, afterContent);
                Diff.Change ch = change1;
                // Diff.buildChanges returns a linked list of hunks, walked through link until
                // null; a null result means identical text and adds nothing.
                while (ch != null) {
                    taskChangeSummary.addedLines += ch.inserted;
                    taskChangeSummary.removedLines += ch.deleted;
                    ch = ch.link;
                }
            } catch (FilesTooBigForDiffException | VcsException e) {
                LOGGER.warn(e);
            }
        }

        return taskChangeSummary;
    }

    /**
     * Collapses a time-ordered list of changes into one change per file, keyed by the path the
     * file has after each change. An added file goes under its new path. A change to a path with
     * no earlier entry is stored as is; otherwise the earlier change is taken from that path's
     * bucket and replaced by one running from its before revision to the new after revision. For
     * example, modifying A and then renaming A to B gives a single change from A's original
     * revision to B.
     */
    public static List<Change> zipChanges(@NotNull List<Change> changes) {
        LinkedMultiMap<FilePath, Change> map = new LinkedMultiMap<FilePath, Change>();
        for (Change change : changes) {
            ContentRevision bRev = change.getBeforeRevision();
            ContentRevision aRev = change.getAfterRevision();

            FilePath bPath = bRev != null ? bRev.getFile() : null;
            FilePath aPath = aRev != null ? aRev.getFile() : null;

            if (bRev == null) {
                // Added files have no before path, so they can only be keyed by their new path.
                map.putValue(aPath, change);
                continue;
            }

            Collection<Change> bucket = map.get(bPath);
            if (bucket.isEmpty()) {
                map.putValue(aPath, change);
                continue;
            }

            // there is element in bucket => the same file touched by the branch
            // combine
            Change oldChange = bucket.iterator().next();
            // The earlier entry is removed so that only the combined change remains for the file.
            bucket.remove(oldChange);

            ContentRevision oldBRevision = oldChange.getBeforeRevision();
            // A file added and later deleted within the selection cancels out and is dropped.
            if (oldBRevision == null && aRev == null) {
                // do not add
            } else {
                // A deletion has a null after path, so it lands under the null key until the final
                // pass.
                map.putValue(aPath, new Change(oldBRevision, aRev));
            }

        }

        // Deleted files are rekeyed by their before path, which always exists for a change with no
        // after revision.
        Collection<Change> nulledRevisions = map.remove((FilePath) null);
        if (nulledRevisions != null) {
            for (Change change : nulledRevisions) {
                map.putValue(change.getBeforeRevision().getFile(), change);
            }
        }
        // The map keeps insertion order, so results follow the order in which paths were first
        // stored.
        return new ArrayList<>(map.values());
    }

    private DefaultTableModel createTableModel() {
        Vector<String> commitColumnNames = new Vector<>();
        commitColumnNames.add("Hash");
        commitColumnNames.add("Subject");
        commitColumnNames.add("Committer");
        commitColumnNames.add("Commit Time");

        return new DefaultTableModel(new Vector(), commitColumnNames) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Every column, including Commit Time, is reported as String, so the row sorter
                // orders times by their formatted text rather than chronologically.
                return String.class;
            }
        };
    }

    private JBTable createTable(DefaultTableModel model) {
        JBTable table = new JBTable(model);

        table.setStriped(true);
        // Sorting changes the view order, which is why the listener converts row indices back to
        // the model.
        table.setAutoCreateRowSorter(true);
        table.setExpandableItemsEnabled(false);

        return table;
    }


    private MyChangesBrowser createRepoBrowserPanel() {
        MyChangesBrowser browser = new MyChangesBrowser(project);
        return browser;
    }

    private ActionToolbar createToolbar(Project project) {
        ActionManager manager = ActionManager.getInstance();
        // The toolbar's actions come from an action group registered under the key from
        // TalaDataKeys rather than being built here.
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_TASK_DETAIL_TOOLBAR_GROUP_ID.getKey());

        // false requests a vertical toolbar, matching the side toolbar set up by super(false).
        return manager.createActionToolbar("Tala.Pro.TalaTaskDetail.Toolbar", group, false);
    }

    /**
     * Rows are appended to the model without clearing it first, and the list is stored by
     * reference for the selection listener.
     */
    public void updateCommitsList(@NotNull List<Commit> commits) {
        this.singleCommits = commits;

        for (Commit commit : commits) {
            singleCommitsModel.addRow(new Object[]{
                    DvcsUtil.getShortHash(commit.getRevision()),
                    commit.getSubject(),
                    commit.getCommitterName(),
                    DateFormatUtil.formatPrettyDateTime(commit.getCommitTime().getTime())
            });
        }
    }

    /**
     * Needs the dual layout, since leftSplitter only exists when dualTableView is true.
     */
    public void updateCommitsList(@NotNull List<Commit> commitsFirst, List<Commit> commitsSecond) {
        this.upperCommits = commitsFirst;
        this.lowerCommits = commitsSecond;

        for (Commit commit : commitsFirst) {
            upperCommitsModel.addRow(new Object[]{
                    DvcsUtil.getShortHash(commit.getRevision()),
                    commit.getSubject(),
                    commit.getCommitterName(),
                    DateFormatUtil.formatPrettyDateTime(commit.getCommitTime().getTime())
            });
        }
        for (Commit commit : commitsSecond) {
            lowerCommitsModel.addRow(new Object[]{
                    DvcsUtil.getShortHash(commit.getRevision()),
                    commit.getSubject(),
                    commit.getCommitterName(),
                    DateFormatUtil.formatPrettyDateTime(commit.getCommitTime().getTime())
            });
        }

        // 如果有一张列表没有内容的话，挂起不好看，调整一下比例，
        if (Utils.isEmpty(upperCommits) && Utils.isNotEmpty(lowerCommits)) {
            // The upper table gets a quarter of the height when it is empty but the lower one is
            // not, and three quarters in the opposite case; otherwise the split stays at one half.
            leftSplitter.setProportion(0.25f);
        } else if (Utils.isNotEmpty(upperCommits) && Utils.isEmpty(lowerCommits)) {
            leftSplitter.setProportion(0.75f);
        }
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        if (TalaDataKeys.PRESENTED_TALA_REVIEW_TASK.is(dataId)) {
            // Actions receive the view together with the task wrapped in an Optional.
            return Pair.create(view, Optional.of(talaReviewTask));
        } else if (VcsDataKeys.CHANGES.is(dataId) || VcsDataKeys.SELECTED_CHANGES.is(dataId)) {
            // Both CHANGES and SELECTED_CHANGES return only the changes selected in the browser,
            // not everything it shows.
            return ArrayUtil.toObjectArray(changesBrowser.getSelectedChanges(), Change.class);
        }
        return super.getData(dataId);
    }

    /**
     * 在基础实现上增加与本地对比、打开仓库版本及仓库变更工具栏的操作
     */
    class MyChangesBrowser extends SimpleChangesBrowser {

        MyChangesBrowser(Project project) {
            super(project, false, false);
        }

        @NotNull
        @Override
        protected List<AnAction> createToolbarActions() {
            List<AnAction> result = new ArrayList<>();

            // The base toolbar actions are kept first, and the extra actions follow them.
            List<AnAction> originActions = super.createToolbarActions();
            result.addAll(originActions);
            result.add(new ShowDiffWithLocalAction());

            OpenRepositoryVersionAction action = new OpenRepositoryVersionAction();
            result.add(action);

            // Adds every child of the registered RepositoryChangesBrowserToolbar group;
            // getChildren is called with a null event.
            ActionGroup group = (ActionGroup) ActionManager.getInstance().getAction("RepositoryChangesBrowserToolbar");
            AnAction[] actions = group.getChildren(null);
            for (AnAction anAction : actions) {
                result.add(anAction);
            }

            return result;
        }

    }

}
