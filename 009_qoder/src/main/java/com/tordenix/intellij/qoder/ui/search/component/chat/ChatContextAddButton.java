/*
 * A small square add button in the chat context tag panel. Clicking it opens the suggestion popup
 * in "context" mode, anchored to the input panel. checkState reads the tags in the input text area
 * and can force the button off through forceDisable, which the setEnabled override then enforces
 * on the button and its children, along with the colours. The label's "+" text is never painted;
 * paintChildren draws a stroked cross in the label's colour instead.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.JBUI;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ChatContextAddButton extends BaseChatTagButton {
  private final static Logger LOGGER = Logger.getInstance(ChatContextAddButton.class);

  /**
   * Click debounce window in milliseconds: if the popup's last choice was at t=1000 and the click
   * comes at t=1150, then 150 < 200 and the click is ignored.
   */
  private final static long TOO_FAST_CLICK_TIME = 200L;

  private final static int CROSS_TEXT_SIZE = 10;
  private final static float CROSS_TEXT_WEIGHT = 1.5f;
  private final ChatContextTagsPanel tagsPanel;

  private final static int BUTTON_SIZE = 20;
  /**
   * Written only by checkState; while true, setEnabled turns any request to enable into a disable.
   */
  private boolean forceDisable;

  private JLabel label;

  public ChatContextAddButton(ChatContextTagsPanel tagsPanel) {
    super(new BorderLayout());
    this.tagsPanel = tagsPanel;
    setCornerRadius(8);
    label = new JLabel("+");
    label.setFont(FontUtil.LABEL_DEFAILT_FONT);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(ColorUtil.getLabelForegroundColor());
    add(label, BorderLayout.CENTER);

    setBorder(JBUI.Borders.empty(4));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setBorder(JBUI.Borders.empty());

    setDefaultBackgoundColor(ColorUtil.getToolWindowBackgroundColor());
    setHoverBackgoundColor(ColorUtil.getItemSelectionBackground());
    setSelectedBackgoundColor(ColorUtil.getLinkForegroundColor());

    // Each visited child gets its own click listener, and it checks that child's enabled flag,
    // which setEnabled keeps in step with the button.
    SwingUtil.foreachChildComponent(this, component -> {
      component.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (!component.isEnabled()) {
            return;
          }
          handleClick();
        }
      });
    });

    setup();
    setupKeyListener(tagsPanel.getChatInputContext().getProject());
  }

  public void checkState() {
    ChatInputTextArea textArea = this.tagsPanel.getChatInputContext().getInputMainPanel().getTextArea();
    // With no text area, forceDisable is cleared but the current enabled state is left as it is.
    if (textArea == null) {
      this.forceDisable = false;
      return;
    }

    List<ChatAskTag> tags = textArea.getTags();
    if (tags == null || tags.isEmpty()) {
      this.forceDisable = false;
      setEnabled(true);
      return;
    }

    // Tags judged non-context by ChatAskTag.nonContext lock the button off until a later
    // checkState clears them.
    if (ChatAskTag.nonContext(tags)) {
      this.forceDisable = true;
      setEnabled(false);
    } else {
      this.forceDisable = false;
      setEnabled(true);
    }
  }

  /**
   * Keeps the hover background fixed while focus is held, for example while the popup opened by
   * handleClick is showing. Calls on a disabled button do nothing.
   */
  public void setResidentFocus(boolean focus) {
    if (!isEnabled()) {
      return;
    }

    setDisableBackgoundColorEvent(focus);
    setFocusState(focus);
    if (focus) {
      setBackground(getHoverBackgoundColor());
    } else {
      setBackground(getDefaultBackgoundColor());
    }
  }

  public void setFocusState(boolean focus) {
    if (!isEnabled()) {
      return;
    }

    if (focus) {
      this.setForeground(ColorUtil.getLabelForegroundColor());
    } else {
      this.setForeground(ColorUtil.getAuxiliaryForegroundColor());
    }
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(BUTTON_SIZE, BUTTON_SIZE);
  }

  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (this.label != null) {
      this.label.setForeground(fg);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The forced state wins over the argument, so callers cannot re-enable the button while
    // checkState has locked it.
    if (this.forceDisable) {
      enabled = false;
    }

    boolean targetEnabled = enabled;
    super.setEnabled(targetEnabled);
    if (!targetEnabled) {
      setForeground(ColorUtil.getInactiveForegroundColor());
    } else {
      setForeground(ColorUtil.getLabelForegroundColor());
    }
    // The button itself is skipped to avoid calling this override again. Children take the same
    // value, so their click listeners follow the button's state.
    SwingUtil.foreachChildComponent(this, component -> {
      if (this == component) {
        return;
      }
      component.setEnabled(targetEnabled);
    });
  }

  @Override
  public void handleClick() {
    SuggestPromptPopupPanel suggestPromptPopupPanel = this.tagsPanel.getChatInputContext().getInputMainPanel().getChatInputSuggester().getSuggestPromptPopupPanel();
    // Guards against a click that comes right after a popup choice, which would otherwise reopen
    // the popup.
    if (System.currentTimeMillis() - suggestPromptPopupPanel.getLastChooseTime() < TOO_FAST_CLICK_TIME) {
      LOGGER.debug("click context add button too fast, ignore.");
      return;
    }

    setResidentFocus(true);
    // Opens with an empty query at the input panel's screen position, not at the button's.
    suggestPromptPopupPanel.displaySuggestPrompts("", "context", this.tagsPanel.getChatInputContext().getInputMainPanel().getInputPanel().getLocationOnScreen(), "contextPanel", null, SuggestPromptPopupPanelSourceEnum.BUTTON);
  }

  // Draws a plus sign in the label's color instead of painting the label itself
  @Override
  protected void paintChildren(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    g2.setColor(this.label.getForeground());
    g2.setStroke(new BasicStroke(CROSS_TEXT_WEIGHT));

    // On a 20x20 button the centre is (10,10) and the half size is 5, so the lines run from (5,10)
    // to (15,10) and from (10,5) to (10,15).
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    int halfCrossSize = CROSS_TEXT_SIZE / 2;

    g2.drawLine(centerX - halfCrossSize, centerY, centerX + halfCrossSize, centerY);

    g2.drawLine(centerX, centerY - halfCrossSize, centerX, centerY + halfCrossSize);
    // Only the copy made by g.create() is disposed, so the stroke and hints set here never reach
    // the caller's Graphics.
    g2.dispose();
  }
}
