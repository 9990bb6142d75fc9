// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
    BalloonBuilder setFadeoutTime(long fadeoutTime);

    BalloonBuilder setHideOnClickOutside(boolean hide);

    BalloonBuilder setHideOnKeyOutside(boolean hide);

    Balloon createBalloon();
}
