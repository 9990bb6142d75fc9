package com.tordenix.commons.command.error;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.util.ErrorInfoConvertUtils;
import com.tordenix.commons.util.LogUtils;

/**
 * Reports the output of a user's own command after a deploy: a known error as an error, else as
 * the command's result.
 */
public final class CommandHandlerClient {
    private CommandHandlerClient() {
    }

    public static void userCustomCommandResultHandler(String output, ILog logger, String finishedTime) {
        String converted = ErrorInfoConvertUtils.convertErrorInfo(output, null);
        if (converted != null && !converted.equals(output)) {
            logger.error(LogUtils.getInstance().formatResultLog(ILogLevelEnum.ERROR, converted, finishedTime));
        } else {
            logger.info(LogUtils.getInstance().formatResultLog(ILogLevelEnum.INFO, output, finishedTime));
        }
    }
}
