/*
 * Holds two settings for service connect tips, whether they close on their own and after how many
 * milliseconds, in volatile fields so a value written on one thread is seen by reads on another.
 */
package com.tordenix.intellij.model.edas;

public class EdasServiceConnectAdvanceModel {

    private volatile boolean autoCloseTips;

    private volatile long autoCloseMillis;

    public EdasServiceConnectAdvanceModel() {
    }

    public boolean isAutoCloseTips() {
        return autoCloseTips;
    }

    public void setAutoCloseTips(boolean autoCloseTips) {
        this.autoCloseTips = autoCloseTips;
    }

    public long getAutoCloseMillis() {
        return autoCloseMillis;
    }

    public void setAutoCloseMillis(long autoCloseMillis) {
        this.autoCloseMillis = autoCloseMillis;
    }
}
