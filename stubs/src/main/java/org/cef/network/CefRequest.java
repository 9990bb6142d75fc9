// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.network;

/** A request a page makes. */
public abstract class CefRequest {
    public enum ResourceType {
        RT_MAIN_FRAME, RT_SUB_FRAME, RT_STYLESHEET, RT_SCRIPT, RT_IMAGE, RT_FONT_RESOURCE, RT_XHR
    }

    public enum TransitionType {
        TT_LINK, TT_EXPLICIT, TT_RELOAD
    }

    public abstract String getURL();

    public abstract ResourceType getResourceType();
}
