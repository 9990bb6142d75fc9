/*
 * Wraps a model class entry as an item in a popup list, pairing an optional enum with
 * server-provided metadata. Display text, description and id come from the enum's bundle keys when
 * the enum is present and fall back to the metadata name when it is null. Hovering an item builds
 * a ToolTipPanel with the name, an image-support warning, the price factor with any struck-through
 * original factor, and a pricing link for disabled items. A single static popup field is shared by
 * all items, so a new hover tooltip first cancels any visible one.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.enums.ChatModelClassEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lombok.Getter;

@Getter
public class ChatModelClassItem implements PrettyListPopup.PrettyBaseListItem {
    /**
     * May be null when the enum has no matching constant; then meta.getName() serves as the name,
     * description and id.
     */
    private final ChatModelClassEnum modelClass;
    private final ChatModelClassResult meta;
    /**
     * Static, so it is shared by every item and always points at the popup from the most recent
     * hover.
     */
    private static JBPopup popup = null;


    public ChatModelClassItem(ChatModelClassEnum modelClass, ChatModelClassResult chatModelClassResult) {
        this.modelClass = modelClass;
        this.meta = chatModelClassResult;
    }

    @Override
    public String getDisplayName() {
        // 如果返回的模块枚举有缺失，则使用服务器返回的name
        return modelClass == null ? meta.getName() : CosyBundle.message(modelClass.getDisplayNameKey());
    }

    @Override
    public Icon getIcon() {
        // not support Icon
        return null;
    }

    public String getDescriptionText() {
        // 如果返回的模块枚举有缺失，则使用服务器返回的name
        return modelClass == null ? meta.getName() : CosyBundle.message(modelClass.getTooltipKey());
    }

    public String getModelClassId() {
        return null == modelClass ? meta.getName() : modelClass.getId();
    }

    private String getCreditText() {
        return CosyBundle.message("chat.model.class.name.no.credit", QoderUrls.PRICING.getRealUrl());
    }

    private String getVlText() {
        return CosyBundle.message("chat.model.class.name.no.image");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatModelClassItem that = (ChatModelClassItem) o;
        // Equality compares only the enum constant, so two items whose enum is null count as equal
        // whatever their metadata.
        return modelClass == that.modelClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelClass, meta);
    }


    @Override
    public boolean isEnabled() {
        // Unboxes the Boolean from meta, so both meta and its enabled flag must be non-null here.
        return meta.getEnabled();
    }

    @Override
    public void hoverCallback(Point point, int hoveredIndex) {
        // 创建可见的弹窗
        if (popup != null && popup.isVisible()) {
            popup.cancel();
        }
        ToolTipPanel toolTipPanel = new ToolTipPanel(this);
        popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(toolTipPanel, null)
            .setFocusable(false)
            .setRequestFocus(false)
            .setCancelOnClickOutside(true)
            .setCancelOnMouseOutCallback(mouseEvent -> {
                // 返回 true 表示鼠标移出范围后需要销毁弹窗
                Component component = mouseEvent.getComponent();
                // Returning true closes the popup. Over the list it stays only while the selected
                // row is still the hovered row; anywhere else it stays only while the pointer is
                // inside the tooltip panel.
                if (component instanceof JBList<?>) {
                    return ((JBList<?>) component).getSelectedIndex() != hoveredIndex;
                }
                return !SwingUtilities.isDescendingFrom(component, toolTipPanel);
            })
            .createPopup();
        // The x coordinate comes from the caller's point and the y coordinate from the current
        // pointer, shifted up 16 pixels; for example, a pointer at y 400 places the popup at y
        // 384.
        Point location = MouseInfo.getPointerInfo().getLocation();
        RelativePoint relativePoint = new RelativePoint(new Point(point.x, location.y - 16));

        ReadAction.run(() -> {
            // 显示弹窗
            popup.show(relativePoint);
        });
    }



    /**
     * Stacks four rows vertically: the title with its image warning, the description, the cost
     * line and the pricing link. At the end, every child is given the tool window background.
     */
    @SuppressWarnings("DialogTitleCapitalization")
    public static class ToolTipPanel extends JPanel {

        public ToolTipPanel(ChatModelClassItem item) {
            this.setLayout(new VerticalFlowLayout(0, 4));
            this.setBorder(JBUI.Borders.empty(8, 12));

            final JPanel titlePanel = new JPanel(new BorderLayout());
            final JLabel titleLabel = new JLabel(item.getDisplayName());
            titleLabel.setForeground(ColorUtil.getTextForegroundColor());

            final JLabel multiModalLabel = new JLabel(item.getVlText());
            multiModalLabel.setIcon(QoderIcons.Warning16GreyIcon);
            multiModalLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            // The no-image warning shows only when the model lacks multimodal support; this
            // Boolean must be non-null to unbox.
            multiModalLabel.setVisible(!item.meta.getMultiModalSupported());

            titlePanel.add(titleLabel, BorderLayout.WEST);
            titlePanel.add(multiModalLabel, BorderLayout.EAST);

            final JLabel descriptionLabel = new JLabel(item.getDescriptionText());
            descriptionLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            final JComponent costBox = Box.createHorizontalBox();

            final JLabel costLabel = new JLabel(CosyBundle.message("chat.model.class.name.cost"));
            costLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            final JLabel originRateLabel = new JLabel(
                CosyBundle.message("chat.model.class.name.credit.origin", item.meta.getOriginalPriceFactor()));
            originRateLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            // An original factor of 0 hides the struck-through old rate; any other value shows it
            // before the current rate.
            originRateLabel.setVisible(0 != item.meta.getOriginalPriceFactor());
            BaseAIDevFileContextProvider.applyStrikeThrough(originRateLabel);

            final JLabel costRateLabel = new JLabel(
                CosyBundle.message("chat.model.class.name.credit", item.meta.getPriceFactor()));
            costRateLabel.setForeground(ColorUtil.getTextForegroundColor());

            costBox.add(costLabel);
            costBox.add(Box.createHorizontalStrut(16));
            // Uses the visibility set above, so the 4-pixel gap is added only together with the
            // original rate.
            if (originRateLabel.isVisible()) {
                costBox.add(originRateLabel);
                costBox.add(Box.createHorizontalStrut(4));
            }
            costBox.add(costRateLabel);

            final JLabel creditLabel = new JLabel(item.getCreditText());
            creditLabel.setForeground(ColorUtil.getLinkForegroundColor());
            // The pricing link shows only for disabled items; clicking it opens the pricing URL in
            // the browser.
            creditLabel.setVisible(!item.meta.getEnabled());

            creditLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    BrowserUtil.browse(QoderUrls.PRICING.getRealUrl());
                }
            });

            this.add(titlePanel);
            this.add(descriptionLabel);
            this.add(costBox);
            this.add(creditLabel);

            // Runs after all children are added, so every nested component gets the tool window
            // background.
            SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
        }
    }
}
