package com.tordenix.intellij.qoder.ui.search.component.textpane;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The editor kit of the chat input: text wraps at the input's width, long words included, and
 * embedded tags sit centred on their line.
 */
public class ChatStyledEditorKit extends StyledEditorKit {
    private final ViewFactory viewFactory = element -> {
        String kind = element.getName();
        if (AbstractDocument.ContentElementName.equals(kind)) {
            return new WrapLabelView(element);
        }
        if (AbstractDocument.ParagraphElementName.equals(kind)) {
            return new ParagraphView(element);
        }
        if (AbstractDocument.SectionElementName.equals(kind)) {
            return new BoxView(element, View.Y_AXIS);
        }
        if (StyleConstants.ComponentElementName.equals(kind)) {
            return new ComponentView(element) {
                @Override
                public float getAlignment(int axis) {
                    return axis == View.Y_AXIS ? 0.5f : super.getAlignment(axis);
                }
            };
        }
        if (StyleConstants.IconElementName.equals(kind)) {
            return new IconView(element);
        }
        return new LabelView(element);
    };

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    /**
     * A run of text that may break anywhere, so a long word does not widen the input.
     */
    private static class WrapLabelView extends LabelView {
        WrapLabelView(Element element) {
            super(element);
        }

        @Override
        public float getMinimumSpan(int axis) {
            return axis == View.X_AXIS ? 0 : super.getMinimumSpan(axis);
        }
    }
}
