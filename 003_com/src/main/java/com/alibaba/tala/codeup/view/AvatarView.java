/*
 * Listener for a loaded Avatar; the failure hook defaults to doing nothing.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.Avatar;

public interface AvatarView {

    void onLoadAvatarSuccess(Avatar avatar);

    default void onLoadAvatarFail(String message){

    }


}
