package com.tordenix.intellij.service.devops;

import com.alibaba.tala.codeup.model.entity.DevopsOrganization;

import java.util.List;

/**
 * Devops Service
 *
 * @Description Devops Service
 */

public interface DevopsService {

    /**
     * get organization list
     *
     * @return
     */
    public List<DevopsOrganization> listUserOrganization();

}
