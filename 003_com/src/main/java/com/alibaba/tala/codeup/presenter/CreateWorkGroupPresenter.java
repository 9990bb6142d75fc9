/*
 * Creates work groups and checks group keys through a work group model built on the shared
 * Retrofit client. It calls the model synchronously on the caller's thread rather than through the
 * base class's background run. Results of createGroup go to the view's success or failure
 * callback, while verifyGroupKey returns its answer directly.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService;
import com.alibaba.tala.codeup.model.WorkGroupModelImpl;
import com.alibaba.tala.codeup.model.TalaRestException;
import com.alibaba.tala.codeup.model.WorkGroupModel;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;
import com.alibaba.tala.codeup.view.CreateWorkGroupView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Optional;

public class CreateWorkGroupPresenter extends Presenter {

    private Logger logger = Logger.getInstance(CreateWorkGroupPresenter.class);

    private CreateWorkGroupView view;

    /**
     * The field has no initializer, so the value assigned when the Presenter constructor calls the
     * overridden createService is not reset afterwards by field initialization.
     */
    private WorkGroupModel model;

    public CreateWorkGroupPresenter(Project project, CreateWorkGroupView view) {
        super(project);
        this.view = view;
        // The overridden createService already ran from the Presenter constructor, before view was
        // set. This call builds a fresh model from a newly created service.
        this.createService();
    }

    /**
     * Builds the model on the shared REST client; it stays null when the client cannot be made.
     */
    @Override
    protected void createService() {
        super.createService();
        WorkGroupRestService service = RetrofitService.getInstance().create(WorkGroupRestService.class);
        if (service != null) {
            model = new WorkGroupModelImpl(service);
        }
    }

    public boolean verifyGroupKey(String key){
        // Without a model (no REST client) or a view, both methods return early.
        if (model == null || this.view == null) {
            return false;
        }
        // An empty or null key counts as not verified, without contacting the model.
        if (StringUtil.isEmpty(key)) {
            return false;
        }
        return model.verifyGroupKey(key);
    }

    public void createGroup(AddGroupRequest request) {
        if (model == null || this.view == null) {
            return;
        }

        try {
            Optional<WorkGroup> group = model.createGroup(request);
            // An empty Optional from the model produces no view callback at all. Only a
            // TalaRestException is turned into onCreateGroupFail; any other exception reaches the
            // caller.
            group.ifPresent(workGroup -> view.onCreateGroupSuccess(workGroup));
        } catch (TalaRestException e) {
            logger.info("创建组异常", e);
            view.onCreateGroupFail(e.getMessage());
        }
    }
}
