/*
 * DisplayName gives the user's nick, or a localized fallback text when no user is present.
 * StringFieldGetter turns null into an empty string and trims anything else, e.g. " a " gives "a".
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;

import java.util.Optional;
import java.util.function.Function;

public interface Functors {
    Function<Optional<User>, String> DisplayName = op -> op.isPresent() ? UserWrapper.of(op.get()).getNick() : TalaResourceBundle.getString("Other.Functors.NoOne");
    Function<String, String> StringFieldGetter = f -> f == null ? "" : f.trim();
}
