/*
 * Fetches an avatar through AvatarService and swaps in the default icon when the returned image
 * has the size of a known warning picture.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.AvatarService;
import com.alibaba.tala.codeup.model.entity.Avatar;

import icons.TalaIcons;

import javax.swing.Icon;

public class AvatarModelImpl implements AvatarModel {

    @Override
    public Avatar fetchAvatar(String uri) {
        Avatar avatar = AvatarService.getInstance().fetchAvatar(uri);
        // The retina check uses exactly half the warning size, 236 by 48 against 472 by 96; an
        // avatar of either size keeps its uri but gets TalaIcons.DefaultAvatar.
        if (isWarningImg(avatar.getIcon()) || isRetinaWarningImg(avatar.getIcon())) {
            return Avatar.of(uri, TalaIcons.DefaultAvatar);
        }
        return avatar;
    }

    // a warning image is recognised by its size and replaced with the default avatar
    private boolean isWarningImg(Icon icon) {
        return icon.getIconWidth() == 472 && icon.getIconHeight() == 96;
    }

    private boolean isRetinaWarningImg(Icon icon) {
        return icon.getIconWidth() == 236 && icon.getIconHeight() == 48;
    }

}
