/*
 * Works out which remote repository the open project belongs to and reports it to a filter view.
 * Because createService is overridden to do nothing, codeupService stays null and run does not
 * check it. run reads the Git remote URL through the VCS helper in a background task and parses it
 * into a RepositoryUrl. It may warn the user; onFinish then passes the parsed value to
 * onFilterSuccess, or a message to onFilterFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.RepositoryUrl;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.alibaba.tala.codeup.view.AoneFilterView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class CodeupCurrentRepoPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());
    private AoneFilterView<RepositoryUrl> view;

    public CodeupCurrentRepoPresenter(Project project, AoneFilterView<RepositoryUrl> view) {
        super(project);
        this.view = view;
        // Both this call and the one made from the Presenter constructor reach the empty override,
        // so no service is set.
        createService();
    }

    // The repository is read from the local VCS, so no remote service is needed
    @Override
    public void createService() {
 
    }

    public void run() {
        run("FETCHING REPOSITORY ...", new Presenter.Runnable() {
            private RepositoryUrl repositoryUrl;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                String url = VcsUtil.getGitRepoUrl(project);
                repositoryUrl = RepositoryUrlUtil.toBO(url);
                // The warning fires when the host is not a substring of the fixed Codeup URL. For
                // example, host codeup.aliyun.com is found inside it and raises no warning. A
                // non-matching host only triggers the warning; the parsed repository is still
                // passed to the view.
                if (repositoryUrl != null && !"https://codeup.aliyun.com/".contains(repositoryUrl.getHost()))
                    TalaNotification.aoneToolWindow().warn(project, TalaResourceBundle.getString("Presenter.CurrentRepo.NotCodeupProject.Warn"));
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                this.throwable = throwable;
                success = false;
                repositoryUrl = null;
            }

            @Override
            public void onFinish() {
                // If the URL could not be parsed and repositoryUrl is null without an exception,
                // the view gets onFilterFail with an empty message.
                if (success && repositoryUrl != null) {
                    view.onFilterSuccess(repositoryUrl);
                } else {
                    logger.info("Fetch CurrentRepo Error", throwable);
                    view.onFilterFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
