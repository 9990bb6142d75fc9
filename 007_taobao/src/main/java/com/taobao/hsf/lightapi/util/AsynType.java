/*
 * Describes how an asynchronous call is made: a type string from Type plus an optional listener
 * class, whose name is handed out only when a listener was set.
 */
package com.taobao.hsf.lightapi.util;

public class AsynType {
    String type;
    Class<?> listenerClass;

    public AsynType(String type) {
        this(type, null);
    }

    public AsynType(String type, Class<?> clazz) {
        this.type = type;
        this.listenerClass = clazz;
    }

    public String getType() {
        return type;
    }

    public void setListenerClass(Class<?> clazz) {
        this.listenerClass = clazz;
    }

    /**
     * Throws instead of returning null when no listener class is set, as happens after the
     * one-argument constructor.
     */
    public String getListenerClass() {
        if (listenerClass == null) {
            throw new UnsupportedOperationException("Future Call doesn't need a listener");
        }
        return listenerClass.getName();
    }

    public static class Type {
        public final static String future = "future";
        public final static String callback = "callback";
    }

}
