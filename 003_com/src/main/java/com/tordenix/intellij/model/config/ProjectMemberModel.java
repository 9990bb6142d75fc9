/*
 * Maps string keys to lists of user entities, with Lombok @Data supplying accessors, equals and
 * hashCode.
 */
package com.tordenix.intellij.model.config;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ProjectMemberModel {

    Map<String, List<AoneUser>> projectMembers;

}
