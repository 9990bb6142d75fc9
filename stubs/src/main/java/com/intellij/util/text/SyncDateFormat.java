// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.text;

import java.text.DateFormat;
import java.util.Date;

/** A date format that may be used from several threads. */
public class SyncDateFormat {
    private final DateFormat delegate;

    public SyncDateFormat(DateFormat delegate) {
        this.delegate = delegate;
    }

    public synchronized String format(Date date) {
        return delegate.format(date);
    }

    public DateFormat getDelegate() {
        return delegate;
    }
}
