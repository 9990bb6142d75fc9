package com.tordenix.intellij.util.logging;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Sends the toolkit's log events to the IDE's log console (the Alibaba Log Console tool window),
 * one formatted line each.
 */
public class IdeaLog4jAppender extends AbstractAppender {

    public IdeaLog4jAppender() {
        super("IdeaLog4jAppender", null,
                PatternLayout.newBuilder().withPattern("%d{HH:mm:ss.SSS} %-5level %c{1} - %msg%n%throwable").build(),
                true, Property.EMPTY_ARRAY);
    }

    @Override
    public void append(LogEvent event) {
        IdeaLoggerWrapper.getInstance().log(((PatternLayout) getLayout()).toSerializable(event));
    }
}
