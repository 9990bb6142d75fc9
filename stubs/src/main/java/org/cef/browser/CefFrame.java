// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.browser;

/** A frame of a page. */
public interface CefFrame {
    String getURL();
}
