// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsActions {
    private NlsActions() {
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface ActionText {
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface ActionDescription {
    }
}
