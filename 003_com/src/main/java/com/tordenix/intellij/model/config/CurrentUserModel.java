/*
 * Holds an access key and its user entity, with Lombok @Data generating the accessors.
 */
package com.tordenix.intellij.model.config;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import lombok.Data;

@Data
public class CurrentUserModel {

    String accessKey;


    AoneUser aoneUser;

}
