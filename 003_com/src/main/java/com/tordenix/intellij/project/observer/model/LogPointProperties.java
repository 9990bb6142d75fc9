/*
 * Holds the settings of a log observer point, a message format and a level, both kept as plain
 * strings and written by the XML serializer under the log-format and log-level tags.
 */
package com.tordenix.intellij.project.observer.model;

import com.intellij.util.xmlb.annotations.Tag;

import org.apache.commons.lang.StringUtils;

public class LogPointProperties extends AbstractObserverPointProperties<LogPointProperties> {

    private String logMessageFormat;
    private String logLevel;

    public LogPointProperties() {
        // Fixes the action of these properties to the LOG constant's name; the second base
        // argument is passed as null.
        super(ObserverPointActionEnum.LOG.name(), null);
    }

    @Tag("log-format")
    public String getLogMessageFormat() {
        return this.logMessageFormat;
    }

    public boolean setLogMessageFormat(String logMessageFormat) {
        // The returned flag is whatever StringUtils.equals gives for the old and new values, which
        // counts two nulls as equal; the field is overwritten either way.
        boolean changed = StringUtils.equals(this.logMessageFormat, logMessageFormat);
        this.logMessageFormat = logMessageFormat;
        return changed;
    }

    @Tag("log-level")
    public String getLogLevel() {
        return this.logLevel;
    }

    public boolean setLogLevel(String logLevel) {
        boolean changed = StringUtils.equals(this.logLevel, logLevel);
        this.logLevel = logLevel;
        return changed;
    }
}
