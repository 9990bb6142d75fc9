/*
 * Login result listener: success hands over the User, failure carries no data, and both default to
 * doing nothing.
 */
package com.alibaba.tala.codeup.callback;

import com.alibaba.tala.codeup.model.entity.User;

/**
 * @Description: 登录callback
 */
public interface LoginCallback {

    default void onLoginSuccess(User user) {
    }

    default void onLoginFail() {
    }
}
