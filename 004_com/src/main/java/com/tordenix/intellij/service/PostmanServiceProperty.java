/*
 * Observable property holding a Postman online connection service paired with its auth info. Its
 * listeners log each new value and disable the connection that is being replaced.
 */
package com.tordenix.intellij.service;

import com.alibaba.middleware.ladybug.core.connect.domain.AuthInfoDO;
import com.alibaba.middleware.ladybug.core.connect.domain.BaseResult;
import com.alibaba.middleware.ladybug.core.connect.service.PostmanOnlineConnectService;
import com.tordenix.commons.util.observable.ObjectProp;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostmanServiceProperty extends ObjectProp<Pair<PostmanOnlineConnectService, AuthInfoDO>>{

    private static Logger logger = LogManager.getLogger(PostmanServiceProperty.class);

    public PostmanServiceProperty() {
        addListener(p -> {
            if(p != null) {
                logger.debug("new postman service created success");
            } else {
                logger.debug("global postman service set to null");
            }
        });
        // This listener runs with the value being replaced. A non-null previous pair has its
        // online connection disabled using its own auth info. A failed result is only logged at
        // debug level and is never thrown.
        addOldValueListener(p -> {
            if(p != null) {
                PostmanOnlineConnectService service = p.getLeft();
                AuthInfoDO authInfoDO = p.getRight();
                BaseResult<Boolean> result = service.disablePostmanOnline(authInfoDO);
                if(!result.isSuccess()) {
                    logger.debug(result.getMessage());
                } else {
                    logger.debug("close postman service success");
                }
            }
        });
    }
}
