/*
 * Backs work-group operations with WorkGroupRestService, executing each Retrofit call
 * synchronously on the calling thread. Group creation has three outcomes: a created group, an
 * empty Optional for a non-2xx reply, or a TalaRestException for other failures. The two key
 * checks reduce every outcome, failures included, to a boolean.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class WorkGroupModelImpl implements WorkGroupModel {
    private Logger logger = Logger.getInstance(WorkGroupModelImpl.class);

    private WorkGroupRestService restService;

    public WorkGroupModelImpl(WorkGroupRestService restService) {
        this.restService = restService;
    }

    @Override
    public List<WorkGroup> searchGroups(String keyword) throws Exception {
        // Ignores keyword and never contacts the server. Every call returns a new, empty, mutable
        // list.
        return new ArrayList<>();
    }

    @Override
    public Optional<WorkGroup> createGroup(@NotNull final AddGroupRequest request) throws TalaRestException {
        try {
            Call<WorkGroup> call = restService.createGroup(request);
            Response<WorkGroup> response = call.execute();
            if (response.isSuccessful()) {
                // A 2xx reply without a body is treated as an error carrying the HTTP status code,
                // so Optional.of is never reached with null.
                if (response.body() == null) {
                    throw new TalaRestException(response.code());
                }
                return Optional.of(response.body());
            } else {
                // A non-2xx reply yields an empty Optional rather than an exception, so callers
                // must check isPresent to detect a rejection.
                return Optional.empty();
            }

        } catch (Exception e) {
            // Any exception thrown in the try block, network failures included, is logged at info
            // level and rethrown as a TalaRestException with a fixed message. The original
            // exception appears only in the log.
            logger.info("[Model]createGroup error", e);
            throw new TalaRestException("创建组异常");
        }
    }

    @Override
    public boolean verifyGroupKey(String key) {
        try {
            Call<ResponseBody> call = restService.verifyGroupKey(key);
            Response response = call.execute();
            // Returns true only for a 2xx status, and the response body is never read.
            return response.isSuccessful();
        } catch (Exception e){
            logger.info("验证group key异常", e);
            // Failures also return false, so callers cannot tell an unreachable server from a
            // rejected key.
            return false;
        }
    }

    @Override
    public boolean validateGroupKey(String key, String serialId) {
        try {
            Call<ResponseBody> call = restService.validateGroupKey(key, serialId);
            Response response = call.execute();
            // Follows the same rule as verifyGroupKey, with serialId sent alongside the key.
            return response.isSuccessful();
        } catch (Exception e){
            logger.info("验证group key异常", e);
            return false;
        }
    }
}
