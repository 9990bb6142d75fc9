// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.network;

/** The answer to a page's request. */
public abstract class CefResponse {
    public abstract void setStatus(int status);

    public abstract void setMimeType(String mimeType);
}
