// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
    <T> T getService(Class<T> serviceClass);

    <T> T getComponent(Class<T> componentClass);

    MessageBus getMessageBus();

    boolean isDisposed();
}
