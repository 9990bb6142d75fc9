/*
 * A review group as the server lists it: numeric id, key, serialId, name and description.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 评审组
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WorkGroup {

    private Long id;

    private String groupKey;

    private String serialId;

    private String name;

    private String description;
}
