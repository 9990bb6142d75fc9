/*
 * Exercises the plugin's merge request, comment, issue and branch task features end to end by
 * looking actions up by id and driving them with update and perform against one shared project and
 * review server. Setup runs once for the class. It starts the server, builds a git repository with
 * master and feature branches, opens the project on it, records every notification's content in
 * notices, and blocks until a login completes. Each test picks the active cloud account, creates
 * what it needs through presenters, then touches Swing state only on the event dispatch thread and
 * polls with until. The server, project, repository, feature head and notices are static and never
 * reset, so later tests see earlier tests' merge requests, issues and notices.
 */
package com.alibaba.tala.codeup;

import com.tordenix.intellij.HostLog;
import com.alibaba.tala.codeup.action.AoneCommentCreateAction;
import com.alibaba.tala.codeup.callback.LoginCallback;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.Snippet;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.alibaba.tala.codeup.presenter.AoneCommentCreatePresenter;
import com.alibaba.tala.codeup.presenter.AoneCommentEditPresenter;
import com.alibaba.tala.codeup.presenter.AoneReviewAcceptPresenter;
import com.alibaba.tala.codeup.presenter.AoneReviewCreatePresenter;
import com.alibaba.tala.codeup.presenter.AoneReviewEditPresenter;
import com.alibaba.tala.codeup.presenter.AoneReviewGetPresenter;
import com.alibaba.tala.codeup.stub.ReviewServer;
import com.alibaba.tala.codeup.ui.LoginDialog;
import com.alibaba.tala.codeup.ui.component.ReviewChangeBrowser;
import com.alibaba.tala.codeup.ui.issue.IssueEditorDialog;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.ui.legend.TalaReviewTaskDetailsPanel;
import com.alibaba.tala.codeup.ui.task.ReviewListCellVO;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.ui.task.TalaTaskPreviewParticipantInfoPanel;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailCommentListCellVO;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailCommentPanel;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailStatusPanel;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewListPanel;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.TalaErrorReportSubmitter;
import com.alibaba.tala.codeup.util.chooser.UserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.UserProvider;
import com.alibaba.tala.codeup.view.AoneCommentCreateView;
import com.alibaba.tala.codeup.view.AoneCommentEditView;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.google.gson.JsonObject;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffRequestPanel;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.vcs.changes.ui.SimpleChangesBrowser;
import com.intellij.openapi.vcs.vfs.ContentRevisionVirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ide.DataManager;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import com.intellij.ui.components.JBList;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.tordenix.intellij.model.config.AccountWrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.alibaba.tala.codeup.ReviewClientTest.await;
import static com.alibaba.tala.codeup.ReviewClientTest.createBranchTask;
import static com.alibaba.tala.codeup.ReviewClientTest.git;
import static com.alibaba.tala.codeup.ReviewClientTest.startServer;
import static com.alibaba.tala.codeup.ReviewClientTest.useCloudAccount;
import static com.tordenix.intellij.ToolkitJobs.reachable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Merge request review (C2), its comments (C3) and the background services (C9), run through the review tool window and
 * its registered actions on the stand-in host, against the replacement review server. Merge requests are made as the
 * toolkit's cloud account; where a confirmation dialog hands on to a presenter, the test calls that presenter.
 */
class ReviewJobsTest {
    /**
     * Prefix joined to each short id by action(), because the plugin registers its actions under
     * the full prefixed id.
     */
    static final String ID = "TalaForCodeupDistribution.Tala.Pro.";
    static ReviewServer server;
    static Project project;
    static Path repository;
    /**
     * Full hash of the feature branch's tip, set while the repository is built. Comments and
     * hand-made diffs anchor to it as their commit id.
     */
    static String featureHead;
    /**
     * Grows for the whole run and is never cleared, so checks use contains rather than counts. It
     * is a copy-on-write list because the bus may deliver notifications on threads other than the
     * test thread.
     */
    static final List<String> notices = new CopyOnWriteArrayList<>();

    /**
     * The notification subscription is made before login so that any notice raised during login is
     * recorded. Login only signals success, so a failed login appears as a TimeoutException after
     * 10 seconds, and that fails setup for every test.
     */
    @BeforeAll
    static void start() throws Exception {
        server = startServer();
        repository = reviewedRepository();
        project = ProjectManagerImpl.getInstanceImpl().openProject(repository);
        // connect() is called without a parent disposable, so the subscription stays for the life
        // of the application.
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
            @Override
            public void notify(Notification notification) {
                notices.add(notification.getContent());
            }
        });
        CompletableFuture<User> login = new CompletableFuture<>();
        new LoginDialog(project, new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                login.complete(user);
            }
        }).login("alice");
        login.get(10, TimeUnit.SECONDS);
    }

    @AfterAll
    static void stop() {
        // Stops the server only after every test has run, because all tests share it.
        server.stop();
    }

    /** master with one commit, feature with one more that changes src/A.java, both fetched from origin; master checked out. */
    static Path reviewedRepository() throws Exception {
        // gitRepository supplies the first commit on master, including the original src/A.java.
        Path dir = ReviewClientTest.gitRepository();
        // update-ref writes the remote-tracking ref directly, so origin/master looks fetched even
        // though no remote is configured.
        git(dir, "update-ref", "refs/remotes/origin/master", "HEAD");
        git(dir, "checkout", "-q", "-b", "feature");
        Files.writeString(dir.resolve("src/A.java"), "class A {\n    int renamed;\n}\n");
        // The author identity is passed with -c, so the commit succeeds without any global git
        // configuration.
        git(dir, "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-am", "rename");
        // origin/feature also points at the rename commit, which detailNeedsTheBranchesOnOrigin
        // relies on by contrast with a branch that has no such ref.
        git(dir, "update-ref", "refs/remotes/origin/feature", "HEAD");
        // master is checked out again, so the working tree keeps the pre-rename file while
        // feature's version exists only in history.
        git(dir, "checkout", "-q", "master");
        Process p = new ProcessBuilder("git", "rev-parse", "feature").directory(dir.toFile()).start();
        // The output is trimmed because rev-parse ends the hash with a newline.
        featureHead = new String(p.getInputStream().readAllBytes()).trim();
        return dir;
    }

    /**
     * Makes author the active cloud account, then blocks in await until the create presenter calls
     * back. A failure callback becomes an AssertionError that carries the server's message. The
     * nanoTime title keeps requests from different tests distinct, and reviewers is passed
     * unchanged as the reviewer ids. The author account stays active afterwards, so callers switch
     * accounts themselves when they need to.
     */
    static AoneReview createMergeRequest(String author, String sourceBranch, String reviewers) throws Exception {
        useCloudAccount(author);
        return await(f -> new AoneReviewCreatePresenter(project, new ReviewCreateView<AoneReview>() {
            public void onCreateSuccess(AoneReview review) {
                f.complete(review);
            }

            public void onCreateFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).create("trace", CreateMergeRequestDTO.builder().sourceBranch(sourceBranch).targetBranch("master")
                .title("mr " + System.nanoTime()).tbUserIds(reviewers).build()));
    }

    /**
     * Shared callback for the accept, get and edit presenters. Success completes f with the
     * returned review, and failure completes it exceptionally with the message.
     */
    static ReviewEditView<AoneReview> editView(CompletableFuture<AoneReview> f) {
        return new ReviewEditView<AoneReview>() {
            public void onEditSuccess(AoneReview review) {
                f.complete(review);
            }

            public void onEditFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        };
    }

    static AoneComment comment(AoneReview review, Long parent) throws Exception {
        CreateMergeRequestCommentRequest note = new CreateMergeRequestCommentRequest();
        note.setNote(parent == null ? "rename this" : "done");
        note.setParentNoteId(parent);
        note.setPath("src/A.java");
        note.setLine(2L);
        note.setSide("right");
        note.setCommitId(featureHead);
        note.setComparisonCommitId(featureHead);
        return await(f -> new AoneCommentCreatePresenter(project, new AoneCommentCreateView() {
            public void onCreateCommentSuccess(AoneComment result) {
                f.complete(result);
            }

            public void onCreateCommentFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).create(review.getId(), review.getProjectId(), "trace", note));
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait throws if it is called on the event thread itself, so edt() may only be
        // used from a test thread. An exception thrown in r arrives wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Evaluates condition on the event thread about every 50 ms for up to 20 seconds, then throws
     * "timed out". The one-element array carries the result out of the lambda. An exception inside
     * condition is not retried, so it ends the wait at once. Because the condition already runs on
     * the event thread, it must use enabled() rather than update(), which would call invokeAndWait
     * from the event thread.
     */
    static void until(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean[] met = new boolean[1];
            edt(() -> met[0] = condition.getAsBoolean());
            if (met[0]) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static AnAction action(String id) {
        // getAction returns null for an unregistered id, and update or perform then fails with a
        // NullPointerException.
        return ActionManager.getInstance().getAction(ID + id);
    }

    static Presentation update(String id, DataContext context) throws Exception {
        return update(action(id), context);
    }

    static void perform(String id, DataContext context) throws Exception {
        // The boolean returned by ActionManagerImpl.perform must be true, otherwise the assertion
        // message names the id followed by "disabled".
        edt(() -> assertTrue(ActionManagerImpl.perform(action(id), context, "test", null), id + " disabled"));
    }

    /**
     * Depth-first, pre-order search that returns the first component of the given type. A matching
     * container is returned without searching inside it, and null means nothing matched. For
     * example, in a panel holding a label and a subpanel that contains a table, a search for
     * JTable returns the nested table.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends every match to the caller's list in depth-first, pre-order order, and also descends
     * into matches. Tests take elements by index from this list, such as the second text area or
     * the first two tables, so the order of the component tree decides which component they get.
     */
    static <T> List<T> findAll(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) findAll((Container) child, type, found);
        }
        return found;
    }

    static ToolWindow toolWindow() throws Exception {
        // The window is shown on the event thread and then looked up again from the test thread to
        // return it.
        edt(() -> ToolWindowManager.getInstance(project).getToolWindow("Codeup").show(null));
        return ToolWindowManager.getInstance(project).getToolWindow("Codeup");
    }

    /** The review list as the reviewer sees it after a refresh, with the review selected (the newest comes first). */
    static AoneReviewListWindow reviewListShowing(AoneReview review) throws Exception {
        // Showing the tool window first makes sure the list window read from the service is the
        // one on display.
        toolWindow();
        AoneReviewListWindow list = AoneToolWindowService.getInstance(project).getAoneReviewListWindow();
        perform("AoneReview.Refresh", DataManager.getInstance().getDataContext(list));
        // getSelected is an Optional. An empty selection counts as not yet, so polling continues
        // until the refresh has loaded the list and the new request is the selected entry.
        until(() -> find(list, AoneReviewListPanel.class).getSelected().map(r -> r.getId().equals(review.getId())).orElse(false));
        return list;
    }

    static AoneReviewDetailWindow openDetail(AoneReviewListWindow list, AoneReview review) throws Exception {
        // ShowDetail acts on the list's current selection, so review is used only to find the tab
        // titled "Merge Request #" plus its id. findContent returns null when no such tab was
        // added, and getComponent then throws.
        perform("AoneReview.ShowDetail", DataManager.getInstance().getDataContext(list));
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Codeup");
        return (AoneReviewDetailWindow) window.getContentManager().findContent("Merge Request #" + review.getId()).getComponent();
    }

    // C2: the reviewer finds the request in the list, opens it on the source branch's commit, approves it, and then may merge it.
    @Test
    void mergeRequestIsReviewedInTheToolWindow() throws Exception {
        // Created as the author, then viewed as the reviewer, so the list and the action states
        // reflect the reviewer's part.
        AoneReview created = createMergeRequest("alice-ak", "feature", "bob-ak");
        useCloudAccount("bob-ak");
        AoneReviewListWindow list = reviewListShowing(created);
        DataContext inList = DataManager.getInstance().getDataContext(list);
        // Before approval the reviewer may approve, but Merge stays disabled.
        assertTrue(update("AoneReview.Approve", inList).isEnabled());
        assertFalse(update("AoneReview.Merge", inList).isEnabled());

        AoneReviewDetailWindow detail = openDetail(list, created);
        // The first table in the revision panel lists the request's commits, with the message in
        // column 1. Feature has exactly one commit beyond master, "rename".
        JTable commits = find(detail.getRevisionPanel(), JTable.class);
        assertEquals(1, commits.getRowCount());
        assertEquals("rename", commits.getValueAt(0, 1));
        DataContext inDetail = DataManager.getInstance().getDataContext(detail);
        // A single toggle leaves the comment panel hidden.
        perform("AoneReview.ToggleComments", inDetail);
        assertFalse(detail.isShowingCommentPanel());

        // Approval calls the accept presenter directly, in place of the confirmation dialog.
        ReviewClientTest.<AoneReview>await(f -> new AoneReviewAcceptPresenter(project, editView(f)).accept(created.getId(), created.getProjectId(), "trace"));
        // refresh reloads asynchronously, so the test polls for Merge to become enabled instead of
        // checking right away.
        edt(detail::refresh);
        until(() -> enabled("AoneReview.Merge", inDetail));
        assertFalse(update("AoneReview.Approve", inDetail).isEnabled());
        assertEquals("Already approved", update("AoneReview.Approve", inDetail).getText());
        // The status panel's first child is the reviewer's label. Its text is the reviewer account
        // and its tooltip is that reviewer's state.
        JLabel reviewer = (JLabel) find(detail, AoneReviewDetailStatusPanel.class).getComponent(0);
        assertEquals("bob-ak", reviewer.getText());
        assertEquals("Approved", reviewer.getToolTipText());
    }

    // C2: what may be done follows the request's state and the user's part in it: the author is no reviewer, a closed request
    // can only be reopened, a reopened one closed again.
    @Test
    void reviewActionsFollowTheStateAndTheUsersPart() throws Exception {
        AoneReview created = createMergeRequest("alice-ak", "feature", "bob-ak");
        // createMergeRequest leaves the author account active, so this fetch returns the request
        // as the author sees it.
        AoneReview asAuthor = await(f -> new AoneReviewGetPresenter(project, editView(f))
                .get(created.getId(), created.getProjectId()));
        AoneReviewDetailWindow[] detail = new AoneReviewDetailWindow[1];
        // The detail window is built directly in the author's list view instead of being opened
        // from the list. Being a Swing component, it is created on the event thread.
        edt(() -> detail[0] = new AoneReviewDetailWindow(project, asAuthor, AoneReviewViewEnum.AUTHOR_LIST_VIEW));
        DataContext inDetail = DataManager.getInstance().getDataContext(detail[0]);
        // The author cannot approve, and the disabled action's text gives the reason.
        assertFalse(update("AoneReview.Approve", inDetail).isEnabled());
        assertEquals("Not a reviewer", update("AoneReview.Approve", inDetail).getText());
        assertTrue(update("AoneReview.Close", inDetail).isEnabled());
        assertFalse(update("AoneReview.Reopen", inDetail).isEnabled());

        // Closing goes through the edit presenter with the "close" state event. The refresh and
        // poll that follow wait until Reopen becomes available.
        ReviewClientTest.<AoneReview>await(f -> new AoneReviewEditPresenter(project, editView(f)).update(created.getId(), created.getProjectId(), "trace",
                EventTypeEnum.AONE_REVIEW_CLOSE, UpdateAoneReviewRequest.builder().stateEvent("close").build()));
        edt(detail[0]::refresh);
        until(() -> enabled("AoneReview.Reopen", inDetail));
        assertFalse(update("AoneReview.Close", inDetail).isEnabled());
        // Once the request is closed, Approve gives a state-based reason instead of the role-based
        // one seen above.
        assertEquals("Not allowed in this state", update("AoneReview.Approve", inDetail).getText());

        ReviewClientTest.<AoneReview>await(f -> new AoneReviewEditPresenter(project, editView(f)).update(created.getId(), created.getProjectId(), "trace",
                EventTypeEnum.AONE_REVIEW_REOPEN, UpdateAoneReviewRequest.builder().stateEvent("reopen").build()));
        edt(detail[0]::refresh);
        until(() -> enabled("AoneReview.Close", inDetail));
        assertFalse(update("AoneReview.Reopen", inDetail).isEnabled());
    }

    /**
     * Unlike update(), this runs action.update on the calling thread, which inside until is the
     * event thread. It returns only whether the action is enabled.
     */
    static boolean enabled(String id, DataContext context) {
        AnActionEvent e = ActionManagerImpl.event(action(id), context, "test", null);
        action(id).update(e);
        return e.getPresentation().isEnabled();
    }

    // C2: a request whose source branch is not on origin is not opened, and the user is told which branch to fetch.
    @Test
    void detailNeedsTheBranchesOnOrigin() throws Exception {
        // No branch named "gone" exists locally or as origin/gone, so opening this request must
        // fail.
        AoneReview created = createMergeRequest("alice-ak", "gone", "bob-ak");
        useCloudAccount("bob-ak");
        AoneReviewListWindow list = reviewListShowing(created);
        perform("AoneReview.ShowDetail", DataManager.getInstance().getDataContext(list));
        // The notice must match exactly, including the branch name origin/gone.
        assertTrue(notices.contains("Branch origin/gone is not in the local repository; fetch it first."));
        // A failed open adds no tab for the request.
        assertNull(toolWindow().getContentManager().findContent("Merge Request #" + created.getId()));
    }

    // C2 and C3: without a cloud account the review actions stop at the toolkit's "No Account" dialog.
    @Test
    void reviewStopsWithoutTheCloudAccount() throws Exception {
        toolWindow();
        // Replaces the account model with an empty AccountWrapper so that no cloud account is set.
        // The store is shared, so this carries into any later test that does not call
        // useCloudAccount.
        ServiceManager.getService(AccountStore.class).setModel(new AccountWrapper());
        // The log is closed in finally, so capture ends even if perform fails. The list reference
        // taken beforehand is still read after closing.
        HostLog log = HostLog.open();
        List<String> logged = log.messages;
        try {
            perform("AoneReview.Refresh", DataManager.getInstance().getDataContext(AoneToolWindowService.getInstance(project).getAoneReviewListWindow()));
        } finally {
            log.close();
        }
        // Headless, the dialog is not displayed, only logged, so the test checks the log text
        // instead of a window.
        assertTrue(logged.contains("headless: the dialog \"No Account\" is not shown"), logged.toString());
    }

    // C3: a comment on the request's commit is listed, opens at its line in the working tree and at its commit, and once
    // resolved can't be resolved again; a reply is never resolvable, and the summary counts replies too.
    @Test
    void commentsAreListedLocatedAndResolved() throws Exception {
        AoneReview created = createMergeRequest("alice-ak", "feature", "bob-ak");
        useCloudAccount("bob-ak");
        // The detail window is opened as the reviewer before any comment exists, which is why the
        // comment list must be refreshed afterwards.
        AoneReviewDetailWindow detail = openDetail(reviewListShowing(created), created);
        AoneComment note = comment(created, null);
        // A reply to the first comment, so the list holds one top-level comment and one reply.
        comment(created, note.getId());
        AoneReviewDetailCommentPanel panel = detail.getCommentPanel();
        DataContext inComments = DataManager.getInstance().getDataContext(panel);
        perform("AoneComment.RefreshList", inComments);
        JBList<?> list = find(panel, JBList.class);
        until(() -> list.getModel().getSize() == 2);
        // The reply counts in both totals: 2 comments, and both are unresolved because neither has
        // been resolved yet.
        assertEquals("Comments: 2, unresolved: 2", panel.commentSummary());

        // With the reply selected, Resolve is disabled. With the top-level comment selected, it is
        // enabled.
        select(list, false);
        assertFalse(update("AoneComment.Resolve", inComments).isEnabled());
        select(list, true);
        assertTrue(update("AoneComment.Resolve", inComments).isEnabled());
        perform("AoneComment.JumpToSource", inComments);
        perform("AoneComment.Locate", inComments);
        List<VirtualFile> open = Arrays.asList(FileEditorManager.getInstance(project).getOpenFiles());
        assertTrue(open.stream().anyMatch(f -> f.getPath().equals(repository.resolve("src/A.java").toString())), open.toString());
        // The first open ContentRevisionVirtualFile is the file at the comment's commit. "int
        // renamed" exists only on feature, so finding it proves this is not the master working
        // tree.
        VirtualFile atCommit = open.stream().filter(f -> f instanceof ContentRevisionVirtualFile).findFirst().orElseThrow();
        assertTrue(new String(atCommit.contentsToByteArray()).contains("int renamed"));
        // C4: an issue made in the editor at the commit keeps the file's path in the repository, its vcs and branch
        Editor atCommitEditor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        // The selected editor is the one Locate opened last, the file at the commit. Even so, the
        // snippet's branch is the checked-out master, not feature.
        Snippet snippet = FileUtil.getSnippet(project, DataManager.getInstance().getDataContext(atCommitEditor.getContentComponent())).orElseThrow();
        assertEquals(List.of("/src/A.java", "git", "master"), List.of(snippet.getFilePath(), snippet.getVcs(), snippet.getBranch()));

        // Edits the top-level comment so it is resolved. The summary afterwards shows unresolved
        // falling from 2 to 1 while the total stays at 2.
        await(f -> new AoneCommentEditPresenter(project, new AoneCommentEditView() {
            public void onEditCommentSuccess(AoneComment result) {
                f.complete(result);
            }

            public void onEditCommentFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).update(created.getId(), created.getProjectId(), note.getId(), "trace", new UpdateCodeupCommentRequest(null, 1, false)));
        perform("AoneComment.RefreshList", inComments);
        // Both the summary and the size are polled, because the refresh replaces the list model
        // asynchronously.
        until(() -> "Comments: 2, unresolved: 1".equals(panel.commentSummary()) && list.getModel().getSize() == 2);
        select(list, true);
        assertFalse(update("AoneComment.Resolve", inComments).isEnabled());
    }

    /** Selects the listed comment, or the reply. */
    static void select(JBList<?> list, boolean comment) throws Exception {
        edt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if ((((AoneReviewDetailCommentListCellVO) list.getModel().getElementAt(i)).getComment().getParentNoteId() == null) == comment) {
                    list.setSelectedIndex(i);
                }
            }
        });
    }

    // C9: with the tool window the hints show the signed-in user, authors' pictures load, the issue filters shown follow
    // their settings, and an error report is filed with the user and the message's first 200 characters as its title.
    @Test
    void backgroundServicesRun() throws Exception {
        AoneReview created = createMergeRequest("alice-ak", "feature", "bob-ak");
        useCloudAccount("bob-ak");
        AoneReviewListWindow list = reviewListShowing(created);
        // The hint shows the name given at login during setup, even though the reviewer's cloud
        // account is now active.
        until(() -> {
            StatusBarWidget hints = WindowManager.getInstance().getStatusBar(project).getWidget("TalaTinyHints");
            return hints != null && "alice".equals(((JLabel) ((JPanel) hints.getComponent()).getComponent(0)).getText());
        });
        // The avatar counts as loaded only when it is one of the two Avatar icon types and its
        // image load status is MediaTracker.COMPLETE. Before that, the icon may be a different
        // placeholder.
        until(() -> {
            Object icon = find(list, AoneReviewListPanel.class).getSelectedReview().getAuthorAvatar().getIcon();
            return (icon instanceof Avatar.NormalIcon || icon instanceof Avatar.RetinaIcon) && ((ImageIcon) icon).getImageLoadStatus() == MediaTracker.COMPLETE;
        });

        DataContext inIssues = DataManager.getInstance().getDataContext(TalaToolWindowService.getInstance(project).getIssueListWindow());
        AnAction appFilter = FilterService.getInstance(project).getIssueFilters().getAction(IssueFilterEnum.APP);
        // The App filter is hidden until its entry in the filter settings group is toggled on.
        assertFalse(update(appFilter, inIssues).isVisible());
        ToggleAction showApp = (ToggleAction) Arrays.stream(((DefaultActionGroup) action("IssueFilter.Setting")).getChildren(null))
                .filter(a -> "App".equals(a.getTemplatePresentation().getText())).findFirst().orElseThrow();
        // Unlike perform(), the boolean returned here is not asserted. Only the filter's
        // visibility afterwards is checked.
        edt(() -> ActionManagerImpl.perform(showApp, inIssues, "test", null));
        assertTrue(update(appFilter, inIssues).isVisible());

        // 250 characters, longer than the 200 kept in the title. The expected title is "while
        // reviewing", then the first 200 of the x's, then "(by " plus the login name and ")", with
        // no separators.
        String message = "x".repeat(250);
        TalaErrorReportSubmitter submitter = ExtensionPointName.<ErrorReportSubmitter>create("com.intellij.errorHandler")
                .findExtension(TalaErrorReportSubmitter.class);
        // The report is sent asynchronously. The callback passed in is empty, so the result is
        // observed through the server's recorded reports and the notice.
        assertTrue(submitter.submit(new IdeaLoggingEvent[]{new IdeaLoggingEvent(message, new IllegalStateException("broken"))}, "while reviewing", new JPanel(), r -> {
        }));
        // Exactly one recorded report is expected, which holds only while no other test in this
        // class files a report on the same server.
        until(() -> server.errorReports().size() == 1 && notices.contains("The error report was sent."));
        JsonObject report = server.errorReports().get(0);
        assertEquals("while reviewing" + "x".repeat(200) + "(by alice)", report.get("title").getAsString());
        assertTrue(report.get("description").getAsString().contains("java.lang.IllegalStateException: broken"));
        assertEquals("UserErrorReport", report.getAsJsonArray("labels").get(0).getAsString());
    }

    // C3: the diffs the request's change browser opens carry the request, so their context menu offers a comment on it (and
    // no issue), anchored at the selected line of the file between the two commits.
    @Test
    void reviewDiffOffersAComment() throws Exception {
        AoneReview created = createMergeRequest("alice-ak", "feature", "bob-ak");
        useCloudAccount("bob-ak");
        AoneReviewDetailWindow detail = openDetail(reviewListShowing(created), created);
        ReviewChangeBrowser<?> browser = find(detail.getRevisionPanel(), ReviewChangeBrowser.class);
        // A diff built by hand: an empty left side and, on the right, feature's A.java text. The
        // content titles "base" and the feature hash are what the comment action later reports as
        // the comparison commit and the commit.
        SimpleDiffRequestChain chain = new SimpleDiffRequestChain(new SimpleDiffRequest("A.java (" + repository.resolve("src") + ")",
                DiffContentFactory.getInstance().createEmpty(), DiffContentFactory.getInstance().create(project,
                new LightVirtualFile("A.java", "class A {\n    int renamed;\n}\n")), "base", featureHead));
        // updateDiffContext is not public, so it is called by reflection. This binds the hand-made
        // chain to the browser's merge request, as if the browser had opened the diff itself.
        Method opening = SimpleChangesBrowser.class.getDeclaredMethod("updateDiffContext", DiffRequestChain.class);
        opening.setAccessible(true);
        opening.invoke(browser, chain);
        DiffRequestPanel diff = new DiffRequestPanel(chain);
        diff.setRequest(chain.getRequests().get(0));
        // In depth-first order the second text area is taken to be the right-hand editor, where
        // the comment will be anchored.
        JTextArea right = findAll(diff.getComponent(), JTextArea.class, new ArrayList<>()).get(1);
        Presentation comment = update("AoneComment.Create", DataManager.getInstance().getDataContext(right));
        assertTrue(comment.isVisible() && comment.isEnabled());
        assertFalse(update("CreateIssueAction", DataManager.getInstance().getDataContext(right)).isVisible());
        edt(() -> right.select(10, 14));
        CreateMergeRequestCommentRequest note = new CreateMergeRequestCommentRequest();
        // getAllApps maps app names to repositories, and "app" is this project's repository. The
        // action fills the path, line and both commit ids from the context.
        new AoneCommentCreateAction().addRequestContext(note, MultiGitRepositoryUtil.getAllApps(project).get("app"),
                DataManager.getInstance().getDataContext(right));
        // Here the path has no leading slash, unlike the "/src/A.java" path in snippets.
        assertEquals(List.of("src/A.java", 2L, "base", featureHead),
                List.of(note.getPath(), note.getLine(), note.getComparisonCommitId(), note.getCommitId()));
    }

    // C4: an issue is located at its line in the project's file, and that editor's context menu offers an issue on the
    // caret's line (no selection: the whole line), at the checked-out branch and commit, whose dialog finds an assignee.
    @Test
    void issueIsLocatedAndOfferedFromTheEditor() throws Exception {
        ReviewIssue located = ReviewIssue.builder().app("app").filePath("/src/A.java").region("1-1").build();
        // A minimal context that answers only the issue data key and "project", returning null for
        // every other key.
        DataContext inList = id -> TalaDataKeys.ISSUE_ACTION_DATA.getKey().equals(id) ? located : "project".equals(id) ? project : null;
        // Every editor is closed first, so the selected editor afterwards must be the one the
        // locate action opened.
        edt(() -> Arrays.stream(FileEditorManager.getInstance(project).getOpenFiles()).forEach(FileEditorManager.getInstance(project)::closeFile));
        perform("LocateIssueAction", inList);
        until(() -> FileEditorManager.getInstance(project).getSelectedTextEditor() != null
                && FileEditorManager.getInstance(project).getSelectedTextEditor().getCaretModel().getLogicalPosition().line == 1);
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        assertEquals(repository.resolve("src/A.java").toString(), FileEditorManager.getInstance(project).getSelectedFiles()[0].getPath());

        DataContext inEditor = DataManager.getInstance().getDataContext(editor.getContentComponent());
        assertTrue(update("CreateIssueAction", inEditor).isVisible());
        // With no selection, the snippet covers the whole caret line, whose text is "}". The
        // branch and commit are master's, read from git just below.
        Snippet snippet = FileUtil.getSnippet(project, inEditor).orElseThrow();
        String head = new String(new ProcessBuilder("git", "rev-parse", "master").directory(repository.toFile()).start()
                .getInputStream().readAllBytes()).trim();
        assertEquals(List.of("/src/A.java", "1-1", "}", "master", head, "app"), List.of(snippet.getFilePath(),
                snippet.getRegion(), snippet.getContent(), snippet.getBranch(), snippet.getCommitId(), snippet.getProject()));

        // the issue dialog's assignee search finds the signed-in user among the repository's members, which it loads
        useCloudAccount("bob-ak");
        IssueEditorDialog[] dialog = new IssueEditorDialog[1];
        edt(() -> dialog[0] = new IssueEditorDialog(project, located, null, true));
        // createPopup is not public, so it is called by reflection to get the assignee popup
        // without showing the dialog.
        Method createPopup = IssueEditorDialog.class.getDeclaredMethod("createPopup", Project.class);
        createPopup.setAccessible(true);
        ChooseByNamePopup users = (ChooseByNamePopup) createPopup.invoke(dialog[0], project);
        until(() -> {
            List<Object> found = new ArrayList<>();
            // The search for "ali" is repeated on each poll until the members have loaded and a
            // result's emp id equals the login name.
            new UserProvider().filterElements(users, "ali", false, new EmptyProgressIndicator(), found::add);
            return found.stream().anyMatch(u -> "alice".equals(((UserNavigationItem) u).getUser().getEmpId()));
        });
    }

    // C4: in a narrow tool window every button of the issue list's toolbar is reached; Next Page shows the second page.
    @Test
    void issueListPagesFromItsToolbarInANarrowWindow() throws Exception {
        String group = FilterService.getInstance(project).getIssueFilters().getCondition().getGroupKey();
        // 16 issues in the current filter's group: a full first page of 15 rows, leaving exactly 1
        // for the second page.
        for (int i = 0; i < 16; i++) ReviewClientTest.createIssue(project, group, "paged " + i, "Bug", "bob");
        toolWindow();
        IssueListWindow issues = TalaToolWindowService.getInstance(project).getIssueListWindow();
        perform("IssueList.Refresh", DataManager.getInstance().getDataContext(issues));
        JTable table = find(issues, JTable.class);
        edt(issues::addNotify); // laid out as the window does, without a display
        // Size and validation are reapplied on every poll because the refresh can change the
        // layout after data arrives. The 300-pixel width is what makes the window narrow, and both
        // named buttons must still be reachable.
        until(() -> {
            issues.setSize(300, 700);
            issues.validate();
            return table.getRowCount() == 15 && reachable(issues, "Next Page") != null && reachable(issues, "Export to CSV file") != null;
        });
        // reachable is called again on the event thread, and the button it returns is clicked
        // there.
        edt(() -> reachable(issues, "Next Page").doClick());
        until(() -> table.getRowCount() == 1);
    }

    // C5: a branch task's preview shows its participants' pictures, and its detail lists the target's own commits under the
    // target's caption and the source's own under the source's.
    @Test
    void reviewTaskPreviewAndDetail() throws Exception {
        // A new branch off master with one commit that adds src/B.java. master is checked out
        // again afterwards, so later steps still see master as the current branch.
        git(repository, "checkout", "-q", "-b", "hotfix", "master");
        Files.writeString(repository.resolve("src/B.java"), "class B {\n}\n");
        git(repository, "add", "src/B.java");
        git(repository, "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-m", "hotfix");
        git(repository, "checkout", "-q", "master");
        // The task runs from feature as source to the new branch as target, with two participants,
        // so two avatars are expected.
        TalaReviewTask task = createBranchTask(project, "feature", "hotfix", "carol", List.of("alice"));
        toolWindow();
        TalaTaskListWindow tasks = TalaToolWindowService.getInstance(project).getTalaTaskListWindow();
        DataContext inTasks = DataManager.getInstance().getDataContext(tasks);
        perform("TalaReviewTask.Refresh", inTasks);
        JBList<?> list = find(tasks, JBList.class);
        until(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // The list can hold several kinds of review, so only TalaReviewTask entries are
                // compared by id. The matching entry is selected inside the condition, which runs
                // on the event thread.
                if (((ReviewListCellVO<?>) list.getModel().getElementAt(i)).getReview() instanceof TalaReviewTask
                        && ((TalaReviewTask) ((ReviewListCellVO<?>) list.getModel().getElementAt(i)).getReview()).getId().equals(task.getId())) {
                    list.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
        TalaTaskPreviewParticipantInfoPanel people = find(tasks, TalaTaskPreviewParticipantInfoPanel.class);
        until(() -> findAll(people, JLabel.class, new ArrayList<>()).stream().filter(l -> (l.getIcon() instanceof Avatar.NormalIcon
                || l.getIcon() instanceof Avatar.RetinaIcon) && ((ImageIcon) l.getIcon()).getImageLoadStatus() == MediaTracker.COMPLETE).count() == 2);

        perform("TalaTaskList.ShowDetail", inTasks);
        // The detail opens as a tab titled "Task #" plus the task's id.
        TalaReviewTaskDetailsPanel detail = (TalaReviewTaskDetailsPanel) toolWindow().getContentManager().findContent("Task #" + task.getId()).getComponent();
        List<JTable> tables = findAll(detail, JTable.class, new ArrayList<>());
        // The first table found depth-first lists the target's own commits, "hotfix". Its caption
        // is the first child three parents up from the table.
        assertEquals("hotfix", tables.get(0).getValueAt(0, 1));
        assertTrue(((JLabel) tables.get(0).getParent().getParent().getParent().getComponent(0)).getText().contains("exist in target branch"));
        // The second table lists the source's own commit, "rename", under the source caption.
        assertEquals("rename", tables.get(1).getValueAt(0, 1));
        assertTrue(((JLabel) tables.get(1).getParent().getParent().getParent().getComponent(0)).getText().contains("exist in source branch"));
    }

    /**
     * Builds the event with place "test" and runs update on the event thread through edt(). It
     * therefore must not be called from inside until, which already runs on that thread; enabled()
     * covers that case. The returned presentation shows whatever update set.
     */
    static Presentation update(AnAction action, DataContext context) throws Exception {
        AnActionEvent e = ActionManagerImpl.event(action, context, "test", null);
        edt(() -> action.update(e));
        return e.getPresentation();
    }
}
