/*
 * Drives the review client end to end. A one-time setup points the client's server properties at a
 * ReviewServer, opens a fresh git repository as the project and signs a user in. Each test then
 * calls a presenter or service and waits for its view callback through a CompletableFuture;
 * failure callbacks complete it with an AssertionError carrying the message. The server, project
 * and signed-in user are shared by all tests, so tests tag what they create with System.nanoTime()
 * to keep their lookups apart.
 */
package com.alibaba.tala.codeup;

import com.alibaba.tala.codeup.action.IssueListExportAsCsvFileAction;
import com.alibaba.tala.codeup.callback.LoginCallback;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.presenter.CreateWorkGroupPresenter;
import com.alibaba.tala.codeup.presenter.IssueListPresenter;
import com.alibaba.tala.codeup.presenter.IssuePresenter;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskCreatePresenter;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskEditPresenter;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskListPresenter;
import com.alibaba.tala.codeup.setting.AoneSetting;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.stub.ReviewServer;
import com.alibaba.tala.codeup.ui.LoginDialog;
import com.alibaba.tala.codeup.ui.UserFeedbackDialog;
import com.alibaba.tala.codeup.view.CreateIssueView;
import com.alibaba.tala.codeup.view.CreateWorkGroupView;
import com.alibaba.tala.codeup.view.IssueListView;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.model.request.MergeMergeRequest;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.alibaba.tala.codeup.ui.configuration.TalaConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.service.codeup.impl.CodeupService;
import com.tordenix.intellij.service.codeup.impl.CodeupServiceImpl;
import com.intellij.openapi.components.ServiceManager;
import java.util.HashMap;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.standin.ActionManagerImpl;
import com.intellij.standin.ProjectManagerImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The review client's jobs, run through the stand-in host against the replacement review server. */
class ReviewClientTest {
    /**
     * Set once in start and read by every test and helper; nothing resets them between tests.
     */
    static ReviewServer server;
    static Project project;
    static User alice;

    @BeforeAll
    static void start() throws Exception {
        // The server and its properties come first, so they are in place before the project opens
        // and the login runs.
        server = startServer();
        project = ProjectManagerImpl.getInstanceImpl().openProject(gitRepository());
        CompletableFuture<User> login = new CompletableFuture<>();
        // The login reports its user only through the callback; the future turns that into a value
        // the setup can wait on.
        new LoginDialog(project, new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                login.complete(user);
            }
        }).login("alice");
        // Waits up to ten seconds; a login that never calls back fails the whole class with a
        // TimeoutException.
        alice = login.get(10, TimeUnit.SECONDS);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** A working tree with one commit on master, a feature branch, and an origin remote. */
    /** Headless, a config folder, and the replacement review server that the client, its SDK calls and error reports go to. */
    static ReviewServer startServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // An idea.config.path given from outside is kept; only a missing one gets a new temporary
        // folder.
        if (System.getProperty("idea.config.path") == null) {
            System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
        }
        // All three properties below take this one url, so every request of the client ends at the
        // server this class stops.
        ReviewServer server = ReviewServer.start(0, "local");
        System.setProperty("tala.server", server.url());
        System.setProperty("aliyuncs.replacement.codeup", server.url());
        System.setProperty("aliyuncs.replacement.devops-rdc", server.url());
        return server;
    }

    static Path gitRepository() throws Exception {
        // Each run gets a new temporary folder holding a single two-line source file, src/A.java.
        Path dir = Files.createTempDirectory("app");
        Files.createDirectories(dir.resolve("src"));
        Files.writeString(dir.resolve("src/A.java"), "class A {\n}\n");
        git(dir, "init", "-q", "-b", "master");
        // The committer name and email are given per command with -c, so the commit does not rely
        // on any git configuration of the machine.
        git(dir, "-c", "user.name=t", "-c", "user.email=t@t", "add", ".");
        git(dir, "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-m", "first");
        // Only the url is recorded; nothing is fetched. The same url is passed as the repository
        // when createBranchTask builds a task.
        git(dir, "remote", "add", "origin", "git@codeup.example:local/app.git");
        return dir;
    }

    static void git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(Arrays.asList(args));
        // inheritIO sends git's output to the console of the run; a nonzero exit code fails the
        // assertion below.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /**
     * The call must complete the future, normally from a view callback; a failure callback's
     * AssertionError comes out of get wrapped in an ExecutionException, and no callback within 20
     * seconds gives a TimeoutException.
     */
    static <T> T await(Consumer<CompletableFuture<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result);
        return result.get(20, TimeUnit.SECONDS);
    }

    /**
     * Uses the shared project and the work group key "g".
     */
    static ReviewIssue createIssue(String title, String type, String assignee) throws Exception {
        return createIssue(project, "g", title, type, assignee);
    }

    static ReviewIssue createIssue(Project project, String group, String title, String type, String assignee) throws Exception {
        AddIssueRequest request = AddIssueRequest.builder().title(title).type(type).groupKey(group)
                .reviewer("alice").assignee(assignee).app("app").filePath("/src/A.java").region("0-1").build();
        return await(f -> new IssuePresenter(project, new CreateIssueView() {
            public void onCreateSuccess(ReviewIssue issue) {
                f.complete(issue);
            }

            public void onCreateFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }

            // Left empty because only createIssue is called on this presenter.
            public void onEditSuccess(ReviewIssue issue) {
            }

            public void onEditFail(String message) {
            }
        }).createIssue(request));
    }

    /**
     * The task name carries System.nanoTime(), so repeated calls never make two tasks with the
     * same name.
     */
    static TalaReviewTask createBranchTask(Project project, String source, String target, String author, List<String> reviewers) throws Exception {
        return await(f -> new TalaReviewTaskCreatePresenter(project, new ReviewCreateView<TalaReviewTask>() {
            public void onCreateSuccess(TalaReviewTask result) {
                f.complete(result);
            }

            public void onCreateFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).createTaskWithBranches("g", "task " + System.nanoTime(), "git@codeup.example:local/app.git", null,
                source, target, null, author, reviewers, null));
    }

    static Page<ReviewIssue> listIssues(int page, int perPage, ListIssueCondition condition) throws Exception {
        return await(f -> new IssueListPresenter(project, new IssueListView() {
            public void onLoadIssuesSuccess(Page<ReviewIssue> result) {
                f.complete(result);
            }

            public void onLoadIssuesFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).listIssues(page, perPage, condition));
    }

    // C1: sign-in keeps the user and the private token that the review calls send.
    @Test
    void loginKeepsTheUserAndToken() {
        // The first check reads the user the callback returned; the second reads the one the
        // settings kept.
        assertEquals("alice", alice.getEmpId());
        assertEquals("alice", TalaForCodeupApplicationSetting.getInstance().getLoginUser().get().getEmpId());
        assertTrue(AoneSetting.getInstance().getPrivateToken().isPresent());
    }

    // C1: feedback is filed as an issue of the support tracker on the server that tala.server names, signed by the user.
    @Test
    void feedbackIsFiledOnTheConfiguredServer() throws Exception {
        // Reports already filed by other tests are counted, so the check below reads only the one
        // this test adds, at index before.
        int before = server.errorReports().size();
        SwingUtilities.invokeAndWait(() -> {
            // The anonymous subclass exposes the protected doOKAction; the dialog is built and
            // sent on the event thread through invokeAndWait.
            var dialog = new UserFeedbackDialog(project) {
                void send() {
                    doOKAction();
                }
            };
            ((JTextArea) dialog.getPreferredFocusedComponent()).setText("the task list is slow");
            dialog.send();
        });
        // Polls every 50 ms for up to ten seconds; if no report arrives, get(before) throws and
        // the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.errorReports().size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        com.google.gson.JsonObject report = server.errorReports().get(before);
        // The title is the typed text followed by "(by <user id>)", here the signed-in user's id.
        assertEquals("the task list is slow(by alice)", report.get("title").getAsString());
        assertEquals("Feedback", report.getAsJsonArray("labels").get(0).getAsString());
    }

    // C4: created issues come back through the list with the filters of the issue list window.
    @Test
    void issuesAreCreatedAndFiltered() throws Exception {
        // Two Bugs and one Suggestion; two go to one assignee and the third to the signed-in user.
        String tag = "filter-" + System.nanoTime();
        ReviewIssue bug = createIssue(tag + " npe", "Bug", "bob");
        createIssue(tag + " naming", "Suggestion", "bob");
        createIssue(tag + " mine", "Bug", "alice");
        assertEquals("Open", bug.getStatus());
        assertEquals("bob", bug.getAssignee().getEmpId());

        ListIssueCondition byKeyword = ListIssueCondition.builder().keyword(tag).status("All").type("All").build();
        // The keyword alone matches all three issues.
        assertEquals(3, listIssues(1, 10, byKeyword).getTotal());
        // Open Bugs of that assignee leave one: the Suggestion drops out by type and the third
        // issue by assignee.
        ListIssueCondition bugsOfBob = ListIssueCondition.builder().keyword(tag).status("Open").type("Bug").assignee("bob").build();
        List<ReviewIssue> found = listIssues(1, 10, bugsOfBob).getRecords();
        assertEquals(1, found.size());
        assertEquals(bug.getId(), found.get(0).getId());
    }

    // C4: paging reports the page, its size and the page count, and the last page holds the rest.
    @Test
    void issueListIsPaged() throws Exception {
        String tag = "paging-" + System.nanoTime();
        // Five issues with a page size of 2 give ceil(5 / 2) = 3 pages.
        for (int i = 0; i < 5; i++) {
            createIssue(tag + " " + i, "Bug", "bob");
        }
        ListIssueCondition condition = ListIssueCondition.builder().keyword(tag).status("All").type("All").build();
        Page<ReviewIssue> first = listIssues(1, 2, condition);
        assertEquals(5, first.getTotal());
        assertEquals(3, first.getPages());
        assertEquals(2, first.getRecords().size());
        // Page 3 holds 5 − 2 × 2 = 1 issue.
        Page<ReviewIssue> last = listIssues(3, 2, condition);
        assertEquals(3, last.getCurrent());
        assertEquals(1, last.getRecords().size());
    }

    // C4: the CSV export writes a BOM, the header and one row per issue; an issue without an assignee fails it.
    @Test
    void issuesExportAsCsv() throws Exception {
        // The comma and quotes in the title force CSV quoting: the field is wrapped in quotes and
        // each inner quote doubled, giving "csv, ""quoted""".
        ReviewIssue issue = createIssue("csv, \"quoted\"", "Bug", "bob");
        IssueListExportAsCsvFileAction export = new IssueListExportAsCsvFileAction();
        String csv = export.serialize(Collections.singletonList(issue));
        String[] lines = csv.split("\r\n");
        assertEquals('\ufeff', csv.charAt(0));
        // endsWith is used because the BOM sits in front of the header on the first line.
        assertTrue(lines[0].endsWith("id,reviewerId,reviewerName,assigneeId,assigneeName,type,status,title,description,groupKey,"
                + "talaReviewTaskId,iterationName,app,vcs,commitId,branch,repositoryUrl,region,filePath,openTime,closeTime,lastModifyTime"));
        assertTrue(lines[1].startsWith(issue.getId() + ",alice,alice,bob,bob,Bug,Open,\"csv, \"\"quoted\"\"\""));
        // An empty list yields an empty string: no BOM and no header.
        assertEquals("", export.serialize(Collections.emptyList()));
        issue.setAssignee(null);
        assertThrows(TalaException.class, () -> export.serialize(Collections.singletonList(issue)));
    }

    // C5: a task's reviewer sees it while it is waiting for them, and no longer once they completed it.
    @Test
    void reviewTaskIsCreatedListedAndCompleted() throws Exception {
        // Reviewed by one other user, so that user is the only participant read at index 0 below.
        TalaReviewTask task = createBranchTask(project, "origin/feature", "origin/master", alice.getEmpId(), List.of("carol"));
        assertEquals("app", task.getApp());
        assertEquals(TalaReviewTaskStatusEnum.ONGOING.getCode(), task.getTaskStatus());

        // Before pushing, the task is listed among that reviewer's ONGOING tasks.
        assertTrue(tasksToReview("carol", TalaReviewTaskStatusEnum.ONGOING).stream().anyMatch(t -> t.getId().equals(task.getId())));
        // Pushing as reviewer from ONGOING moves the participant to DONE, which takes the task out
        // of the ONGOING list and into the DONE list.
        TalaReviewTask pushed = await(f -> new TalaReviewTaskEditPresenter(project, new ReviewEditView<TalaReviewTask>() {
            public void onEditSuccess(TalaReviewTask result) {
                f.complete(result);
            }

            public void onEditFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).pushTaskAsReviewer(task.getId(), "carol", TalaReviewTaskStatusEnum.ONGOING));
        assertEquals(TalaReviewTaskStatusEnum.DONE.getCode(), pushed.getParticipants().get(0).getParticipantStatus());
        assertTrue(tasksToReview("carol", TalaReviewTaskStatusEnum.ONGOING).stream().noneMatch(t -> t.getId().equals(task.getId())));
        assertTrue(tasksToReview("carol", TalaReviewTaskStatusEnum.DONE).stream().anyMatch(t -> t.getId().equals(task.getId())));
    }

    /**
     * Reads only the first page of 50 tasks, so a task beyond that page would not be found.
     */
    static List<TalaReviewTask> tasksToReview(String reviewer, TalaReviewTaskStatusEnum status) throws Exception {
        Page<TalaReviewTask> page = await(f -> new TalaReviewTaskListPresenter(project, new ReviewListView<TalaReviewTask>() {
            public void onListSuccess(Page<TalaReviewTask> result) {
                f.complete(result);
            }

            public void onListFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).loadTasksAsReviewer(1, 50, reviewer, status));
        return page.getRecords();
    }

    // C6: a created work group can be validated with its key and serial id, and only with them.
    @Test
    void workGroupIsCreatedAndValidated() throws Exception {
        WorkGroup group = await(f -> new CreateWorkGroupPresenter(project, new CreateWorkGroupView() {
            public void onCreateGroupSuccess(WorkGroup g) {
                f.complete(g);
            }

            public void onCreateGroupFail(String message) {
                f.completeExceptionally(new AssertionError(message));
            }
        }).createGroup(AddGroupRequest.builder().name("reviewers").build()));
        assertEquals("reviewers", group.getName());
        // A model built directly over the REST service of the shared Retrofit instance, so
        // validateGroupKey is called without a presenter.
        com.alibaba.tala.codeup.model.WorkGroupModel model = new com.alibaba.tala.codeup.model.WorkGroupModelImpl(
                com.alibaba.tala.codeup.core.RetrofitService.getInstance().create(com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService.class));
        // Validation passes with the group's own key and serial id and fails for the same key with
        // any other serial id.
        assertTrue(model.validateGroupKey(group.getGroupKey(), group.getSerialId()));
        assertTrue(!model.validateGroupKey(group.getGroupKey(), "wrong"));
    }

    // C7 and C9: the tool window shows the three lists, and using an action records its use on the server.
    @Test
    void toolWindowShowsTheListsAndActionsAreRecorded() throws Exception {
        // The tool window is shown on the event thread; after that it must hold three contents and
        // both services must see it.
        SwingUtilities.invokeAndWait(() -> ToolWindowManager.getInstance(project).getToolWindow("Codeup").show(null));
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Codeup");
        assertEquals(3, window.getContentManager().getContentCount());
        assertTrue(AoneToolWindowService.getInstance(project).isInUse());
        assertNotNull(TalaToolWindowService.getInstance(project).getIssueListWindow());

        // Records already made by other tests are counted first, as in the feedback test, so only
        // the refresh's own record is checked.
        int before = server.usageRecords().size();
        AnAction refresh = ActionManagerImpl.getInstance().getAction("TalaForCodeupDistribution.Tala.Pro.IssueList.Refresh");
        // The refresh runs with the data context of the issue list window, with the place "test".
        SwingUtilities.invokeAndWait(() -> ActionManagerImpl.perform(refresh,
                DataManager.getInstance().getDataContext(TalaToolWindowService.getInstance(project).getIssueListWindow()), "test", null));
        long deadline = System.currentTimeMillis() + 10000;
        while (server.usageRecords().size() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("ISSUE_LIST_REFRESH", server.usageRecords().get(before).get("action").getAsString());
    }

    /** The cloud account whose access key the SDK calls are made with, in the organization of the server. */
    static void useCloudAccount(String accessKey) {
        // Replaces the whole account store with a single profile named after the access key and
        // makes it the default; calling it again switches the acting user.
        AccountModel account = new AccountModel();
        account.setProfileName(accessKey);
        account.setAk(accessKey);
        account.setSecret("secret");
        AccountWrapper wrapper = new AccountWrapper();
        HashMap<String, AccountModel> all = new HashMap<>();
        all.put(accessKey, account);
        wrapper.setAllAccount(all);
        wrapper.setDefaultProfile(accessKey);
        ServiceManager.getService(AccountStore.class).setModel(wrapper);
        OrganizationModel organization = new OrganizationModel();
        // The organization id equals the name the server was started with in startServer.
        organization.setOrganizationId("local");
        ServiceManager.getService(OrganizationStore.class).setModel(organization);
    }

    // C2 and C3: a merge request for the project's repository is listed for its reviewer, commented, approved and merged.
    @Test
    void mergeRequestIsReviewedAndMerged() throws Exception {
        CodeupService codeup = CodeupServiceImpl.getInstance();
        // The merge request is made under the author's account, naming the second account's key as
        // reviewer.
        useCloudAccount("alice-ak");
        AoneReview created = codeup.createMergeRequest(project, "trace", CreateMergeRequestDTO.builder()
                .sourceBranch("feature").targetBranch("master").title("mr " + System.nanoTime()).tbUserIds("bob-ak").build());
        assertEquals("opened", created.getState());
        assertEquals("alice-ak", created.getAuthor().getExternUid());

        // From here on every call runs as the reviewer.
        useCloudAccount("bob-ak");
        List<AoneReview> toReview = codeup.advancedSearchMergeRequest(project, "trace", AoneReviewViewEnum.REVIEWER_LIST_VIEW,
                null, "opened", "", 1, 10).getData();
        assertTrue(toReview.stream().anyMatch(r -> r.getId().equals(created.getId())));
        assertEquals("ready_approve", toReview.get(0).getApproveStatus().getApproveStatus().getName());

        CreateMergeRequestCommentRequest note = new CreateMergeRequestCommentRequest();
        note.setNote("rename this");
        note.setPath("src/A.java");
        note.setLine(1L);
        AoneComment comment = codeup.createMergeRequestComment(project, created.getId(), created.getProjectId(), "trace", note);
        assertEquals("bob-ak", comment.getAuthor().getName());
        assertTrue(codeup.updateMergeRequestComment(project, created.getId(), created.getProjectId(), comment.getId(), "trace",
                new UpdateCodeupCommentRequest(null, 1, false)));
        assertEquals(1, codeup.listMergeRequestComments(project, created.getId(), created.getProjectId(), null, null).get(0).getClosed());

        // The merge request moves from opened through accepted to merged, so accept is called
        // before merge.
        assertEquals("accepted", codeup.acceptMergeRequest(project, created.getId(), created.getProjectId(), "trace").getState());
        assertEquals("merged", codeup.mergeMergeRequest(project, created.getId(), created.getProjectId(), "trace", new MergeMergeRequest()).getState());
    }

    // C8: the settings page shows the stored servers and is unchanged until edited.
    @Test
    void settingsPageShowsTheServers() throws Exception {
        // createComponent runs before reset, which fills the page from the stored settings; right
        // after reset the page must report no change.
        TalaConfigurable page = new TalaConfigurable();
        assertNotNull(page.createComponent());
        page.reset();
        assertTrue(!page.isModified());
        // The stored API server must be the url that startServer put into the server property.
        assertEquals(server.url(), TalaForCodeupApplicationSetting.getInstance().getApiServer());
    }
}
