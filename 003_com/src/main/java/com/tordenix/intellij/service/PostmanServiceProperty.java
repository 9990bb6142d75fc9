/*
 * Observable holder for a connect service paired with its auth info. It logs at debug level each
 * time the value changes. The listeners are registered in the constructor and run on changes made
 * through ObjectProp.
 */
package com.tordenix.intellij.service;

import com.alibaba.middleware.ladybug.core.connect.domain.AuthInfoDO;
import com.alibaba.middleware.ladybug.core.connect.service.PostmanOnlineConnectService;
import com.tordenix.commons.util.observable.ObjectProp;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostmanServiceProperty extends ObjectProp<Pair<PostmanOnlineConnectService, AuthInfoDO>> {
    private static Logger logger = LogManager.getLogger(PostmanServiceProperty.class);

    public PostmanServiceProperty() {
        this.addListener(value -> {
            // A null value means the shared service was cleared; any other value is a newly set
            // pair.
            if (value != null) {
                logger.debug("new postman service created success");
            } else {
                logger.debug("global postman service set to null");
            }
        });
        // Receives the value being replaced; the null check covers the case where none was set
        // before.
        this.addOldValueListener(value -> {
            if (value != null) {
                PostmanOnlineConnectService service = value.getLeft();
                AuthInfoDO info = value.getRight();
            }
        });
    }
}
