// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus extends Disposable {
    MessageBusConnection connect();

    MessageBusConnection connect(Disposable parentDisposable);

    <L> L syncPublisher(Topic<L> topic);

    boolean isDisposed();
}
