/*
 * Fetches the members of the current Codeup project in the background and caches them in the
 * application-level ProjectMemberStore, keyed by a project key the caller supplies. There is no
 * view. list queues a task through the base run, and the background step asks the shared service
 * for the members. onFinish merges the list into the store's model map and writes the model back.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.tordenix.intellij.config.ProjectMemberStore;
import com.tordenix.intellij.model.config.ProjectMemberModel;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询Codeup开发者列表
 */
public class CodeupProjectMemberPresenter extends Presenter {
    private Logger logger = Logger.getInstance(getClass());

    public CodeupProjectMemberPresenter(Project project) {
        super(project);
        createService();
    }

    /**
     * projectKey only chooses the map entry; the service call itself uses the IDE project. With no
     * service the method only logs and returns, so callers get no signal.
     */
    public void list(String projectKey) {
        if (codeupService == null) {
            logger.info("CodeupProjectMemberModel uninitialized");
            return;
        }
        run("QUERY CODEUP MEMBERS ...", new Presenter.Runnable() {
            private List<AoneUser> result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.listProjectMembers(project);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                this.throwable = throwable;
                success = false;
                result = null;
            }

            @Override
            public void onFinish() {
                if (success && result != null) {
                    ProjectMemberModel projectMemberModel = ServiceManager.getService(ProjectMemberStore.class).getModel();
                    Map<String, List<AoneUser>> projectMembers = projectMemberModel.getProjectMembers();
                    // An absent map is replaced with a new one. An existing entry for the same key
                    // is overwritten, so the cache holds only the latest list per key.
                    if (projectMembers == null) {
                        projectMembers = new HashMap<>(1);
                    }
                    projectMembers.put(projectKey, result);
                    projectMemberModel.setProjectMembers(projectMembers);
                    // The model is written back through setModel rather than relying only on the
                    // in-place change to the map. On failure the cache is left unchanged and only
                    // a log line is written.
                    ServiceManager.getService(ProjectMemberStore.class).setModel(projectMemberModel);
                } else {
                    logger.info(MessageFormat.format("listCodeupProjectMember Error, req={0}", project.getName()), throwable);
                }
            }
        });
    }

}
