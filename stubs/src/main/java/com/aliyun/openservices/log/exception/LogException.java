// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.exception;

/** A failure of a log service call. */
public class LogException extends Exception {

    public LogException(String message) {
        super(message);
    }
}
