/*
 * Request body that creates a review group from a name and a description.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 创建评审组 请求参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddGroupRequest {

    private String name;

    private String description;
}
