/*
 * Polls for a notification for the logged-in user on a self-rescheduling timer and passes any
 * message to a callback. The constructor registers with RetrofitService and builds the guard model
 * through createService. start then stores the callback and arms the first check 60 seconds later.
 * Each checkNotification run schedules the next one, and getDelaySecond picks its delay from the
 * outcome.
 */
package com.alibaba.tala.codeup.util.guard.task;

import com.alibaba.tala.codeup.core.AbstractRetrofitService;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.GuardRestService;
import com.alibaba.tala.codeup.model.TalaGuardModel;
import com.alibaba.tala.codeup.model.TalaGuardModelImpl;
import com.alibaba.tala.codeup.model.entity.TalaNotify;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.request.NotificationRequest;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.concurrency.JobScheduler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * 轮询消息通知
 */
public class NotificationExecutorService implements AbstractRetrofitService.Target {

    private static final Logger logger = Logger.getInstance(NotificationExecutorService.class);

    /**
     * Seconds before the first check after start.
     */
    private static final int DEFAULT_DELAY_TIME = 60;

    /**
     * Stays null if createService never gets a GuardRestService; checkNotification then throws,
     * which is caught and retried after the error delay.
     */
    private TalaGuardModel talaGuardModel;

    private Project project;

    protected RetrofitService retrofitService = RetrofitService.getInstance();

    private NotificationCallback notificationCallback;

    /**
     * Call this after construction. Calling it twice starts a second, independent polling chain,
     * because each scheduled run re-arms itself.
     */
    public void start(Project project, NotificationCallback notificationCallback) {
        this.project = project;
        this.notificationCallback = notificationCallback;
        notificationExecutorLater(DEFAULT_DELAY_TIME);
    }

    public NotificationExecutorService() {
        retrofitService.addTarget(this);
        createService();
    }

    /**
     * One-shot schedule on the shared IntelliJ scheduler; polling repeats only because
     * checkNotification calls this again.
     */
    private void notificationExecutorLater(int delay) {
        JobScheduler.getScheduler().schedule(() -> checkNotification(), delay, TimeUnit.SECONDS);
    }

    private void checkNotification() {
        try {

            // With no logged-in user the outcome is RETRY, so checks repeat every 3 minutes until
            // someone logs in.
            Optional<User> optional = TalaForCodeupApplicationSetting.getInstance().getLoginUser();

            if (optional.isPresent()) {
                NotificationRequest request = new NotificationRequest();
                User user = optional.get();
                request.setUserId(user.getEmpId());
                TalaNotify notify = talaGuardModel.getNotification(request);

                if (notify != null) {
                    notifyCallback(notify.getMessage());
                    //成功之后稍微走长一点
                    notificationExecutorLater(getDelaySecond(DelayEnum.SUCCESS));
                } else {
                    //缩短轮询
                    notificationExecutorLater(getDelaySecond(DelayEnum.RETRY));
                }
            } else {
                //未登录
                notificationExecutorLater(getDelaySecond(DelayEnum.RETRY));
            }


        } catch (Exception e) {
            // Any exception here, including one from a null model, backs off for 30 minutes.
            logger.warn("checkNotification error", e);
            notificationExecutorLater(getDelaySecond(DelayEnum.ERROR));
        }
    }


    enum DelayEnum {
        ERROR, RETRY, SUCCESS, VISITOR
    }

    /**
     * Maps an outcome to seconds: ERROR 1800, RETRY 180, VISITOR 600, SUCCESS 86400.
     */
    private static int getDelaySecond(DelayEnum delayEnum) {
        int delaySecond = 43200;
        switch (delayEnum) {

            case ERROR:
                delaySecond = 30 * 60;
                break;
            case RETRY:
                delaySecond = 3 * 60;
                break;
            case VISITOR:
                delaySecond = 10 * 60;
                break;
            case SUCCESS:
                delaySecond = 24 * 60 * 60;
                break;


        }
        return delaySecond;
    }

    /**
     * Exceptions from the callback, including a null callback when start was not called, are
     * logged here. The run then still takes the 24-hour success delay rather than the error delay.
     */
    private void notifyCallback(String message) {
        try {
            notificationCallback.callback(message);
        } catch (Exception e) {
            logger.warn("notifyCallback error:{}", e);
        }
    }


    @Override
    public void createService() {
        // If create returns null, the existing model is kept.
        GuardRestService service = retrofitService.create(GuardRestService.class);
        if (service != null) {
            talaGuardModel = new TalaGuardModelImpl(service);
        }
    }
}
