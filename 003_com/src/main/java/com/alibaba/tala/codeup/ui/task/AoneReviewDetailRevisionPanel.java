/*
 * Shows the commits of a review branch in a table beside a browser of their changes, split 70/30
 * side by side. initRevisionPanel finds the local Git repository whose app matches the review's
 * detail URL. It reads the commits between origin/source and origin/target and keeps those with
 * changes, then wires the table selection to the browser. Selecting rows merges the changes of the
 * chosen commits in commit-time order, and zipChanges folds the changes of each file into one
 * before the browser shows them. getData gives IDE actions the browser's selected changes and the
 * presented review.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.Commit;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.ui.component.CommitTableView;
import com.alibaba.tala.codeup.ui.component.ReviewChangeBrowser;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.ui.OnePixelSplitter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.LinkedMultiMap;
import com.intellij.util.ui.JBUI;

import git4idea.GitCommit;
import git4idea.repo.GitRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 角色：View & Controller
 */
public class AoneReviewDetailRevisionPanel extends OnePixelSplitter implements DataProvider {

    private Project project;
    private GitRepository repository;
    private AoneReview theReview;
    private AoneReviewViewEnum theViewEnum;
    private List<Commit> commits = Lists.newArrayList();

    private CommitTableView commitTableView;
    private ReviewChangeBrowser<AoneReview> changeBrowser;

    public AoneReviewDetailRevisionPanel(Project project, AoneReview aoneReview, AoneReviewViewEnum viewEnum) {
        // false gives a horizontal split; 0.7 is the share of the first component, the commit
        // table.
        super(Boolean.FALSE, 0.7f);
        this.project = project;
        this.theReview = aoneReview;
        this.theViewEnum = viewEnum;

        //初始化基本信息


        initRevisionPanel(aoneReview);
    }

    public void initRevisionPanel(AoneReview aoneReview) {
        Map<String, GitRepository> repositories = MultiGitRepositoryUtil.getAllApps(project);
        String remoteApp = RepositoryUrlUtil.extractAppFromVO(aoneReview.getDetailUrl());
        if (!repositories.containsKey(remoteApp)) {
            // Throwing here aborts construction, so no panel exists for a review without a
            // matching local repository.
            throw new TalaException("no repository found");
        }
        repository = repositories.get(remoteApp);

        //获取 commit list
        Pair<List<GitCommit>, List<GitCommit>> commitsPair = VcsUtil.getBranchDiffCommits(project, repository, "origin/" + theReview.getSourceBranch(), "origin/" + theReview.getTargetBranch());

        //转换
        Function<GitCommit, Commit> convert = x -> Commit.builder().revision(x.getId().asString())
                .subject(x.getSubject())
                .comment(x.getFullMessage())
                .committerName(x.getAuthor().getName())
                .changes(new ArrayList<>(x.getChanges()))
                .commitTime(new Date(x.getCommitTime())).build();

        // Only the second list of the pair, the source branch's own commits, is shown. Commits without
        // changes are dropped, so table rows and commits stay aligned by index.
        if (commitsPair.getSecond() != null) {
            commits = commitsPair.getSecond().stream().filter(x -> x.getChanges() != null && x.getChanges().size() != 0).map(convert).collect(Collectors.toList());
        }

        // 组件部分：初始化 TableView.`commits`
        commitTableView = new CommitTableView();
        commitTableView.accept(commits);

        // 组件部分：初始化 ChangeBrowser.
        changeBrowser = new ReviewChangeBrowser<>(project, theReview);

        // 组件值的获取&关联
        commitTableView.getSelectionModel().addListSelectionListener(e -> {
            int[] indices = commitTableView.getSelectedRows();

            if (indices == null || indices.length == 0) {
                return;
            }

            //查询 selected `commits`
            List<Commit> selectedCommitList = new ArrayList<>();
            for (int i : indices) {
                // Selected row indices are used directly as positions in commits, which is the
                // list given to the table.
                selectedCommitList.add(commits.get(i));
            }

            //compare commit time
            Collections.sort(selectedCommitList, (o1, o2) -> Comparing.compare(o1.getCommitTime(), o2.getCommitTime()));

            //result of selected items
            List<Change> changes = new ArrayList<>();
            for (Commit commit : selectedCommitList) {
                changes.addAll(commit.getChanges());
            }
            List<Change> zipChanges = zipChanges(changes);
            changeBrowser.setChangesToDisplay(zipChanges);
        });

        // select first row
        if (commitTableView.getRowCount() > 0) {
            // Selecting row 0 fires the listener, so the browser opens with the first commit's
            // changes.
            commitTableView.setRowSelectionInterval(0, 0);
        }

        // Assemble and build component
        JScrollPane scrolledCommitTableView = ScrollPaneFactory.createScrollPane(commitTableView);
        scrolledCommitTableView.setBorder(JBUI.Borders.empty());
        setFirstComponent(scrolledCommitTableView);
        setSecondComponent(changeBrowser);

        //埋点：记录 Review Detail 打开事件
        RDataHelper.getInstance().addREvent(REvent.builder()
                .domain(EventDomainEnum.CODEUP_CR.name())
                .eventType(EventTypeEnum.OPEN_REVIEW_DETAIL)
                .traceType(TraceTypeEnum.NORMAL)
                .traceId(PluginUtils.generateTraceId(EventTypeEnum.OPEN_REVIEW_DETAIL))
                .build());
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        if (VcsDataKeys.CHANGES.is(dataId) || VcsDataKeys.SELECTED_CHANGES.is(dataId)) {
            // Both change keys return the changes selected in the browser, not all shown changes,
            // as an array.
            return ArrayUtil.toObjectArray(changeBrowser.getSelectedChanges(), Change.class);
        } else if (TalaDataKeys.PRESENTED_AONE_REVIEW.is(dataId)) {
            return Pair.create(theViewEnum, Optional.of(theReview));
        } else {
            return null;
        }
    }

    public void selectAll() {
        commitTableView.selectAll();
    }

    public void selectNone() {
        commitTableView.clearSelection();
        // The browser must be emptied here, because the selection listener returns early when no
        // row is selected.
        changeBrowser.setChangesToDisplay(Lists.newArrayList());
    }

    private static List<Change> zipChanges(@NotNull List<Change> changes) {
        // Maps each file's current path to one merged change; deletions have no after path and are
        // kept under the null key until the end.
        LinkedMultiMap<FilePath, Change> map = new LinkedMultiMap<>();
        for (Change change : changes) {
            ContentRevision bRev = change.getBeforeRevision();
            ContentRevision aRev = change.getAfterRevision();
            FilePath bPath = bRev != null ? bRev.getFile() : null;
            FilePath aPath = aRev != null ? aRev.getFile() : null;
            if (bRev == null) {
                map.putValue(aPath, change);
            } else {
                // A change whose before path already holds an earlier change is merged with it:
                // the earlier before revision and this after revision; a rename moves the entry to
                // the new path.
                Collection<Change> bucket = map.get(bPath);
                if (bucket.isEmpty()) {
                    map.putValue(aPath, change);
                } else {
                    Change oldChange = bucket.iterator().next();
                    bucket.remove(oldChange);
                    ContentRevision oldRevision = oldChange.getBeforeRevision();
                    // Example: commit 1 adds A, commit 2 edits A to give (none to A), and commit 3
                    // deletes A; the before and after are both missing, so A is dropped.
                    if (oldRevision == null && aRev == null) {
                        //added + deleted -> skip change
                        continue;
                    }
                    map.putValue(aPath, new Change(oldRevision, aRev));
                }
            }
        }
        // Deletions are re-keyed by their before path; that revision is present, since a change
        // missing both sides was skipped above.
        Collection<Change> deleted = map.remove(null);
        if (deleted != null) {
            for (Change change : deleted) {
                map.putValue(change.getBeforeRevision().getFile(), change);
            }
        }
        return new ArrayList<>(map.values());
    }

    public AoneReview getTheReview() {
        // Returns the review given to the constructor.
        return theReview;
    }

    public AoneReviewViewEnum getTheViewEnum() {
        // Returns the view enum given to the constructor; getData pairs it with the review.
        return theViewEnum;
    }
}
