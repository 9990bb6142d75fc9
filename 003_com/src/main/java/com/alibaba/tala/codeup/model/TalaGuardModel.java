/*
 * Declares the guard operations: sending a usage record, and fetching plugin update info, a
 * notification or a phrase. The last two are fetched from request objects, and sending a record
 * returns nothing.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.PluginUpdateInfo;
import com.alibaba.tala.codeup.model.entity.TalaNotify;
import com.alibaba.tala.codeup.model.entity.TalaPhrase;
import com.alibaba.tala.codeup.model.request.NotificationRequest;
import com.alibaba.tala.codeup.model.request.PhraseRequest;
import com.alibaba.tala.codeup.model.request.UsageRecordRequest;

public interface TalaGuardModel {
    void addUsageRecord(UsageRecordRequest usageRecordRequest);

    PluginUpdateInfo getPluginUpdateInfo();

    TalaNotify getNotification(NotificationRequest notificationRequest);

    TalaPhrase getPhrase(PhraseRequest phraseRequest);
}
