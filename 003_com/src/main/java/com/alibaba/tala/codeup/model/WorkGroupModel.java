package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;

import java.util.List;
import java.util.Optional;

/**
 * Model for WorkGroup.
 */
public interface WorkGroupModel {

    /**
     * The shown implementation always returns an empty list.
     */
    List<WorkGroup> searchGroups(String keyword) throws Exception;

    /**
     * Create WorkGroup by AddGroupRequest.
     *
     * @param request Create request.
     * @return Created WorkGroup.
     */
    Optional<WorkGroup> createGroup(AddGroupRequest request)
            throws TalaRestException;

    /**
     * verify group key.
     *
     * @param key
     * @return
     */
    boolean verifyGroupKey(String key);

    /**
     * validate group key.
     *
     * @param key
     * @param serialId
     * @return
     */
    boolean validateGroupKey(String key, String serialId);
}
