/*
 * Pairs an access key with an AoneUser. Lombok @Data generates accessors, equals and hashCode.
 */
package com.tordenix.intellij.model.config;

import com.alibaba.tala.codeup.model.entity.AoneUser;

import lombok.Data;

@Data
public class CurrentUserModel {
    String accessKey;
    AoneUser aoneUser;

}
