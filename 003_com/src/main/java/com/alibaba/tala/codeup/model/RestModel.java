package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;

import java.io.IOException;
import java.util.function.Supplier;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the REST models: runs a Retrofit call and supplies the operator and source parameters.
 */
public abstract class RestModel {

    /**
     * Runs the call synchronously and returns its body; a non-2xx answer fails with the message.
     */
    protected <T> T restCall(Supplier<Call<T>> call, String failMessage) throws IOException {
        Response<T> response = call.get().execute();
        if (!response.isSuccessful()) {
            throw new IOException(failMessage + ", code=" + response.code());
        }
        return response.body();
    }

    /**
     * 操作人: the logged-in user's employee id.
     */
    protected String op() {
        return TalaForCodeupApplicationSetting.getInstance().getLoginUser().map(User::getEmpId)
                .orElseThrow(() -> new TalaException("Not logged in"));
    }

    /**
     * 来源: the plugin distribution that sends the request.
     */
    protected String v() {
        return TalaDataKeys.prefix;
    }
}
