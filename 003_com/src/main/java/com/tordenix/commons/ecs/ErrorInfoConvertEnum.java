package com.tordenix.commons.ecs;

import com.tordenix.commons.command.error.ErrorInfoEnum;

/**
 * The known errors of commands run on ECS instances (the same as {@link ErrorInfoEnum}).
 */
public enum ErrorInfoConvertEnum {
    CURL_COMMAND_NOT_FOUND(ErrorInfoEnum.CURL_COMMAND_NOT_FOUND);

    private final ErrorInfoEnum error;

    ErrorInfoConvertEnum(ErrorInfoEnum error) {
        this.error = error;
    }

    public String getDisplay() {
        return error.getDisplay();
    }
}
