/*
 * Replaces two of the views the standard HTML factory makes: inline text runs that may break at
 * any character, and paragraphs whose minimum width is the narrowest fragment rather than the
 * widest word. Every other element keeps the standard view.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;

/**
 * An HTML editor kit whose text wraps inside the pane's width, long words included, instead of
 * making the pane wider.
 */
public class WrappedHtmlEditorKit extends HTMLEditorKit {
    /**
     * getViewFactory returns this one instance for every document the kit serves.
     */
    private final ViewFactory viewFactory = new HTMLFactory() {
        @Override
        public View create(Element element) {
            View view = super.create(element);
            if (view instanceof InlineView) {
                return new InlineView(element) {
                    @Override
                    public int getBreakWeight(int axis, float pos, float len) {
                        // Reporting a good break at every position lets the paragraph split a run
                        // inside a word, so a long word wraps instead of overflowing.
                        return GoodBreakWeight;
                    }

                    @Override
                    public View breakView(int axis, int p0, float pos, float len) {
                        if (axis == View.X_AXIS) {
                            checkPainter();
                            // Fits as many characters from p0 as len allows. If that covers the
                            // whole run, the view itself is returned rather than a fragment.
                            int p1 = getGlyphPainter().getBoundedPosition(this, p0, pos, len);
                            if (p0 == getStartOffset() && p1 == getEndOffset()) {
                                return this;
                            }
                            return createFragment(p0, p1);
                        }
                        return this;
                    }
                };
            }
            if (view instanceof ParagraphView) {
                return new ParagraphView(element) {
                    @Override
                    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
                        SizeRequirements requirements = r == null ? new SizeRequirements() : r;
                        // The spans come from the pooled fragments, which can break anywhere. The
                        // unbounded maximum lets the paragraph stretch to the pane. For example,
                        // min 40 and pref 300 give 40, 300 and MAX_VALUE.
                        float pref = layoutPool.getPreferredSpan(axis);
                        float min = layoutPool.getMinimumSpan(axis);
                        requirements.minimum = (int) min;
                        requirements.preferred = Math.max(requirements.minimum, (int) pref);
                        requirements.maximum = Integer.MAX_VALUE;
                        requirements.alignment = 0.5f;
                        return requirements;
                    }
                };
            }
            return view;
        }
    };

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }
}
