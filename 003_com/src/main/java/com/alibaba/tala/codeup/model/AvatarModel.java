/*
 * Contract for loading a user's avatar image by its URI.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.Avatar;

public interface AvatarModel {

    Avatar fetchAvatar(String uri);

}
