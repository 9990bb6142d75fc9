/*
 * Starts a drag for a context tag button. The button's tag is serialized with ObjectEncoder into a
 * StringSelection, and a snapshot of the button is used as the drag image. While the drag passes
 * over the input main panel, hovering the text area shows the input border and focuses the text.
 * The drop result is only logged.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.transfer.ObjectEncoder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class ChatContextTagDragGestureListener implements DragGestureListener {
  private final static Logger LOG = Logger.getInstance(ChatContextTagDragGestureListener.class);

  ChatContextTagButton component;
  DragSource ds;
  ChatInputContext inputContext;

  public ChatContextTagDragGestureListener(DragSource ds, ChatContextTagButton component, ChatInputContext inputContext) {
    this.ds = ds;
    this.component = component;
    this.inputContext = inputContext;
  }

  public void dragGestureRecognized(DragGestureEvent dge) {
    Transferable transferable = null;
    try {
      // If the tag cannot be encoded, a warning is logged and no drag starts.
      transferable = new StringSelection(ObjectEncoder.encodeObject(this.component.getTag()));
    } catch (IOException e) {
      LOG.warn("fail to drag context tag:" + e.getMessage(), e);
      return;
    }

    Pair<Image, java.awt.Point> dragImage = createDragImage(dge, this.component);

    ds.startDrag(
        dge,
        DragSource.DefaultMoveDrop,
        dragImage.getFirst(),
        dragImage.getSecond(),
        transferable,
        new DragSourceAdapter() {
          // Only logs the outcome; nothing here removes or restores the tag.
          public void dragDropEnd(DragSourceDropEvent dsde) {
            if (dsde.getDropSuccess()) {
              LOG.info("drag drop success, context tag id:" + component.getTag().getId());
            } else {
              LOG.info("drag drop failed, context tag id:" + component.getTag().getId());
            }
          }

          public void dragOver(DragSourceDragEvent dsde) {
            java.awt.Point point = dsde.getLocation();
            // convertPointFromScreen rewrites the point in place, turning the screen location into
            // panel coordinates.
            SwingUtilities.convertPointFromScreen(point, inputContext.getInputMainPanel());
            Component currentComponent = SwingUtilities.getDeepestComponentAt(inputContext.getInputMainPanel(), point.x, point.y);
            if (currentComponent == null) {
              return;
            }

            // Only reacts when the deepest component under the cursor is the text area itself; its
            // children and other parts of the panel are ignored.
            if (currentComponent instanceof ChatInputTextArea) {
              ChatInputTextArea textArea = (ChatInputTextArea) currentComponent;
              textArea.getChatInputContext().getInputMainPanel().showInputPanelBorder();
              textArea.getChatInputContext().getInputMainPanel().setTextFocus();
            }
          }
        }
    );
  }

  private static Pair<Image, java.awt.Point> createDragImage(DragGestureEvent dge, Component button) {
    GraphicsConfiguration config = button.getGraphicsConfiguration();
    final BufferedImage image = config.createCompatibleImage(button.getWidth(), button.getHeight(), 3);
    Graphics g = image.getGraphics();
    // The background set here stays on the button after the snapshot is painted.
    button.setBackground(ColorUtil.getToolWindowBackgroundColor());
    button.paint(g);
    g.dispose();

    final java.awt.Point point = dge.getDragOrigin();

    java.awt.Point dragPoint;
    // The offset is the negated drag origin, so the image's top-left lines up with the button's
    // top-left under the cursor. For example, an origin of (12,7) gives (-12,-7). If either
    // coordinate is zero or less, the image is centred on the cursor instead: a 60x20 image gives
    // (-30,-10).
    if (point.x > 0 && point.y > 0) {
      dragPoint = new java.awt.Point(-point.x, -point.y);
    } else {
      dragPoint = new java.awt.Point(-image.getWidth() / 2, -image.getHeight() / 2);
    }

    return new Pair<>(image, dragPoint);
  }
}
