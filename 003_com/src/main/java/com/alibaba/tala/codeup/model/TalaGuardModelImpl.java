/*
 * Implements the guard operations by running each GuardRestService call synchronously with
 * Retrofit's execute, which blocks the calling thread until the reply arrives. The three fetch
 * methods share one shape. They return the response body on a 2xx status and null on a non-2xx
 * status, a missing body or any exception. Exceptions are logged, not thrown. Usage recording only
 * logs its outcome, so every method here returns normally.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.GuardRestService;
import com.alibaba.tala.codeup.model.entity.PluginUpdateInfo;
import com.alibaba.tala.codeup.model.entity.TalaNotify;
import com.alibaba.tala.codeup.model.entity.TalaPhrase;
import com.alibaba.tala.codeup.model.request.NotificationRequest;
import com.alibaba.tala.codeup.model.request.PhraseRequest;
import com.alibaba.tala.codeup.model.request.UsageRecordRequest;
import com.intellij.openapi.diagnostic.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class TalaGuardModelImpl implements TalaGuardModel {
    private static final Logger logger = Logger.getInstance(TalaGuardModelImpl.class);

    /**
     * Set once in the constructor. Each method builds a fresh Call from it, because a Retrofit
     * Call can be executed only once.
     */
    private GuardRestService guardRestService;

    public TalaGuardModelImpl(GuardRestService guardRestService) {
        this.guardRestService = guardRestService;
    }

    @Override
    public void addUsageRecord(UsageRecordRequest usageRecordRequest) {
        try {
            Call<ResponseBody> call = guardRestService.addUsageRecord(usageRecordRequest);
            Response response = call.execute();
            // Logs the success flag at warn level whether or not the request succeeded. A non-2xx
            // status is neither thrown nor returned.
            logger.warn("addUsageRecord response result:" + response.isSuccessful());
        } catch (Exception e) {
            // Any failure, network errors included, is swallowed here, so recording usage never
            // interrupts the caller.
            logger.warn("addUsageRecord error", e);
        }

    }

    @Override
    public PluginUpdateInfo getPluginUpdateInfo() {
        // Stays null unless a 2xx response arrives, and even then body() may be null. Null is
        // therefore the caller's only failure signal.
        PluginUpdateInfo pluginUpdateInfo = null;
        try {
            Call<PluginUpdateInfo> infoCall = guardRestService.getUpdateInfo();
            Response<PluginUpdateInfo> response = infoCall.execute();
            if (response.isSuccessful()) {
                pluginUpdateInfo = response.body();
            }
        } catch (Exception e) {
            // The exception is logged and control falls through to return null, the same result as
            // a non-2xx status.
            logger.warn("getPluginUpdateInfo error", e);
        }
        return pluginUpdateInfo;
    }

    @Override
    public TalaNotify getNotification(NotificationRequest notificationRequest) {
        // Follows the same null-on-failure path as getPluginUpdateInfo, with the request object
        // forwarded unchanged. getPhrase below works the same way.
        TalaNotify talaNotify = null;
        try {
            Call<TalaNotify> infoCall = guardRestService.getNotification(notificationRequest);
            Response<TalaNotify> response = infoCall.execute();
            if (response.isSuccessful()) {
                talaNotify = response.body();
            }
        } catch (Exception e) {
            logger.warn("getNotification error", e);
        }
        return talaNotify;
    }

    @Override
    public TalaPhrase getPhrase(PhraseRequest phraseRequest) {
        TalaPhrase talaPhrase = null;
        try {
            Call<TalaPhrase> infoCall = guardRestService.getPhrase(phraseRequest);
            Response<TalaPhrase> response = infoCall.execute();
            if (response.isSuccessful()) {
                talaPhrase = response.body();
            }
        } catch (Exception e) {
            logger.warn("getPhrase error", e);
        }
        return talaPhrase;
    }
}
