package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.User;

/**
 * Display helpers for users.
 */
public class UserUtil {

    private UserUtil() {
    }

    /**
     * "nick(name)" when both are known, else whichever is; "--" for a missing user.
     */
    public static String beautifyUserName(User user) {
        if (user == null) {
            return "--";
        }
        boolean hasNick = Utils.isNotBlank(user.getNick());
        boolean hasName = Utils.isNotBlank(user.getName());
        if (hasNick && hasName && Utils.notEquals(user.getNick(), user.getName())) {
            return user.getNick() + "(" + user.getName() + ")";
        }
        if (hasNick) {
            return user.getNick();
        }
        return hasName ? user.getName() : "--";
    }
}
