/*
 * Builds a DataContext that carries a ChatAskInput on top of a parent context. At class load it
 * checks whether SimpleDataContext.Builder exists and records the result. On each call that flag
 * picks, by reflection, the getSimpleContext overload taking a DataKey or the older one taking a
 * String name.
 */
package com.tordenix.intellij.cosy.data.context;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ChatAskDataContext {
    public static boolean isNewDataContext = true;

    static {
        try {
            // A failure to load the Builder class clears the flag, which selects the String-keyed
            // overload.
            Class.forName("com.intellij.openapi.actionSystem.impl.SimpleDataContext$Builder");
        } catch (Exception e) {
            isNewDataContext = false;
        }
    }

    public static final DataKey<ChatAskInput> KEY_ASK_INPUT = DataKey.create("ask.input");


    @NotNull
    public static DataContext createChatAskDataContext(@NotNull DataContext parentContext, ChatAskInput chatAskInput) {
        if (isNewDataContext) {
            // requireNonNull turns a null reflective result into a NullPointerException instead of
            // returning null.
            DataContext context = Objects.requireNonNull((DataContext) ReflectUtil.callStaticMethod(SimpleDataContext.class, "getSimpleContext",
                    new Class<?>[]{DataKey.class, Object.class, DataContext.class}, KEY_ASK_INPUT, chatAskInput, parentContext));
            return context;
        } else {
            // The literal must equal the name given to KEY_ASK_INPUT, so lookups by that key find
            // the input.
            DataContext context = Objects.requireNonNull((DataContext) ReflectUtil.callStaticMethod(SimpleDataContext.class, "getSimpleContext",
                    new Class<?>[]{String.class, Object.class, DataContext.class}, "ask.input", chatAskInput, parentContext));
            return context;

        }

    }

}
