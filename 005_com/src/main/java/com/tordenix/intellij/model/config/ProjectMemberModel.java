/*
 * Maps each string key to a list of AoneUser members. Lombok @Data supplies accessors, equals and
 * hashCode.
 */
package com.tordenix.intellij.model.config;

import com.alibaba.tala.codeup.model.entity.AoneUser;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ProjectMemberModel {
    Map<String, List<AoneUser>> projectMembers;
}
