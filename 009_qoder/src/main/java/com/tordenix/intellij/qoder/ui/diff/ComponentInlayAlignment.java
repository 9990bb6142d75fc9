package com.tordenix.intellij.qoder.ui.diff;

/**
 * How wide a component inlay is drawn: as wide as the editor's content, or as wide as the
 * component wants.
 */
public enum ComponentInlayAlignment {
    STRETCH_TO_CONTENT_WIDTH,
    COMPONENT_WIDTH_ONLY
}
