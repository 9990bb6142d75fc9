// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
    <L> void subscribe(Topic<L> topic, L handler);

    <L> void subscribe(Topic<L> topic);

    void setDefaultHandler(Object handler);

    void deliverImmediately();

    void disconnect();
}
