/*
 * Gives a User a display nickname and an identity check, where identity is the employee id
 * compared case-insensitively.
 */
package com.alibaba.tala.codeup.model.wrapper;

import com.alibaba.tala.codeup.model.entity.User;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public interface UserWrapper {

    public String getNick();

    public boolean isSame(@NotNull User target);

    public static UserWrapper of(@NotNull User user) {
        return new UserWrapper() {
            @Override
            public String getNick() {
                // Falls back from nick to name to "--", so the result is never empty.
                return StringUtil.isNotEmpty(user.getNick()) ? user.getNick() : (StringUtil.isNotEmpty(user.getName()) ? user.getName() : "--");
            }

            @Override
            public boolean isSame(@NotNull User target) {
                return StringUtil.equalsIgnoreCase(user.getEmpId(), target.getEmpId());
            }
        };
    }

    /**
     * Same comparison as the instance isSame, usable without building a wrapper.
     */
    public static boolean isSame(@NotNull User u1, @NotNull User u2) {
        return StringUtil.equalsIgnoreCase(u1.getEmpId(), u2.getEmpId());
    }
}
