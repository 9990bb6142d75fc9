/*
 * Enum of three mock modes, each holding one mutable expected value that starts as null and is
 * shared by every user of that constant.
 */
package com.taobao.hsf.lightapi.mock;

public enum MockMode {

    Single(),
    All(),
    None();

    private Object expectValue;

    MockMode(Object expectValue) {
        this.expectValue = expectValue;
    }

    MockMode() {
        this(null);
    }

    public Object getExpectValue() {
        return expectValue;
    }

    public void setExpectValue(Object expectValue) {
        this.expectValue = expectValue;
    }
}
