// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef;

/** The browser's settings. */
public class CefSettings {
    public String user_agent;

    public ColorType background_color;

    public class ColorType {
        private final int alpha;

        private final int red;

        private final int green;

        private final int blue;

        public ColorType(int alpha, int red, int green, int blue) {
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }
}
