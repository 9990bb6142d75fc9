/*
 * Fetches a user avatar image for a view without blocking it. It does not extend Presenter, so it
 * holds its own project and its own avatar model. loadAvatar builds a Presenter.Runnable callback
 * and queues it in its own background task. This repeats the base class order: run, then onSuccess
 * or onFail, then onFinish.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.AvatarModel;
import com.alibaba.tala.codeup.model.AvatarModelImpl;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.view.AvatarView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * 加载codeup用户头像
 */
public class AvatarPresenter {
    private Logger logger = Logger.getInstance(getClass());

    private Project project;
    private AvatarView view;
    /**
     * The model is created for each presenter instance rather than taken from a shared service.
     */
    private AvatarModel model = new AvatarModelImpl();

    public AvatarPresenter(Project project, AvatarView view) {
        this.project = project;
        this.view = view;
    }

    /**
     * Each call queues its own background task, titled with the avatar URL.
     */
    public void loadAvatar(String avatarUrl) {
        Presenter.Runnable runnable = new Presenter.Runnable() {
            private Avatar result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() {
                result = model.fetchAvatar(avatarUrl);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                success = false;
                this.throwable = throwable;
                result = null;
            }

            @Override
            public void onFinish() {
                // Only the success flag is checked, so a null avatar from the model still counts
                // as success and is passed to the view as is.
                if (success) {
                    view.onLoadAvatarSuccess(result);
                } else {
                    logger.info(MessageFormat.format("loadAvatar Error, url={0}", avatarUrl), throwable);
                    view.onLoadAvatarFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        };
        new com.intellij.openapi.progress.Task.Backgroundable(project, "LOADING AVATAR FOR " + avatarUrl) {

            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // onSuccess sits inside the try, so an exception thrown by it also reaches onFail.
                // onFinish runs from onFinished after the background work ends.
                try {
                    runnable.run();
                    runnable.onSuccess();
                } catch (Exception e) {
                    runnable.onFail(e);
                }
            }

            @Override
            public void onFinished() {
                runnable.onFinish();
            }

        }.queue();
    }
}
