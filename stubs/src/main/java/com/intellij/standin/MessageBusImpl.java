// Stand-in for the IDE platform (IntelliJ Platform API): the host's message bus.
package com.intellij.standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Topics by identity; a publisher calls, in the publishing thread, the listeners that plugin.xml declares for the
 * topic's listener class, then the handlers subscribed through connections, then those of the child buses
 * (an application bus reaches the open projects' buses).
 */
public final class MessageBusImpl implements MessageBus {
    private static final Logger LOG = Logger.getInstance(MessageBusImpl.class);

    private final MessageBusImpl parent;
    private final Function<Topic<?>, List<Object>> declaredListeners;
    private final List<MessageBusImpl> children = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();
    private volatile boolean disposed;

    public MessageBusImpl(MessageBusImpl parent, Function<Topic<?>, List<Object>> declaredListeners) {
        this.parent = parent;
        this.declaredListeners = declaredListeners;
        if (parent != null) parent.children.add(this);
    }

    @Override
    public MessageBusConnection connect() {
        Connection c = new Connection();
        connections.add(c);
        return c;
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection c = connect();
        Disposer.register(parentDisposable, c);
        return c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        return (L) publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(),
                new Class<?>[]{topic.getListenerClass()}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return "publisher of " + topic;
                        }
                    }
                    deliver(topic, method, args);
                    return defaultValue(method.getReturnType());
                }));
    }

    private void deliver(Topic<?> topic, Method method, Object[] args) {
        if (disposed) return;
        List<Object> handlers = new ArrayList<>(declaredListeners.apply(topic));
        for (Connection c : connections) handlers.addAll(c.handlers(topic));
        for (Object handler : handlers) {
            try {
                method.setAccessible(true);
                method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                LOG.error("listener " + handler.getClass().getName() + " failed on " + topic + "." + method.getName(), e.getCause());
            } catch (Exception e) {
                LOG.error("cannot call " + handler.getClass().getName() + "." + method.getName(), e);
            }
        }
        // Every message goes down to the child buses whatever the topic's broadcast direction,
        // unlike the platform, where a topic with direction NONE or TO_PARENT does not reach
        // children.
        for (MessageBusImpl child : children) child.deliver(topic, method, args);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == void.class || !type.isPrimitive()) return null;
        if (type == char.class) return (char) 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == int.class) return 0;
        if (type == short.class) return (short) 0;
        return (byte) 0;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        for (Connection c : connections) Disposer.dispose(c);
        if (parent != null) parent.children.remove(this);
    }

    private final class Connection implements MessageBusConnection {
        private final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();
        private Object defaultHandler;

        @Override
        public <L> void subscribe(Topic<L> topic, L handler) {
            subscriptions.add(new Object[]{topic, handler});
        }

        @Override
        public <L> void subscribe(Topic<L> topic) {
            if (defaultHandler == null) throw new IllegalStateException("no default handler for " + topic);
            subscribe(topic, topic.getListenerClass().cast(defaultHandler));
        }

        @Override
        public void setDefaultHandler(Object handler) {
            defaultHandler = handler;
        }

        /**
         * Empty because publishing in this stub delivers at once and queues nothing; the
         * platform's connection delivers its pending messages here.
         */
        @Override
        public void deliverImmediately() {
        }

        List<Object> handlers(Topic<?> topic) {
            List<Object> list = new ArrayList<>();
            for (Object[] s : subscriptions) if (s[0] == topic) list.add(s[1]);
            return list;
        }

        @Override
        public void disconnect() {
            Disposer.dispose(this);
        }

        @Override
        public void dispose() {
            subscriptions.clear();
            connections.remove(this);
        }
    }
}
