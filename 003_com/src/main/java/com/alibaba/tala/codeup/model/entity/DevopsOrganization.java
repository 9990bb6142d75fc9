package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组织实体类
 */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DevopsOrganization {

    /**
     * 组织主键
     */
    String organizationId;

    /**
     * 组织名称
     */
    String organizationName;




}
