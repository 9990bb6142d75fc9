// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
    public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
    public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
    public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");
    private final String text;

    private ToolWindowAnchor(String text) {
        this.text = text;
    }

    public static ToolWindowAnchor fromText(String text) {
        for (ToolWindowAnchor a : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) if (a.text.equalsIgnoreCase(text)) return a;
        // Unknown text gives LEFT in this stub, while the platform throws
        // IllegalArgumentException.
        return LEFT;
    }

    @Override
    public String toString() {
        return text;
    }
}
