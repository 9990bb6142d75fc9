/*
 * Builds the vertical body of the environment-check card, with one row component for each check
 * item held by the stage component and a one-pixel separator between neighbouring rows. The row
 * list is created once, in the order of the item list at construction time. Later, update()
 * refreshes each existing row by matching check-item keys, and getSelectionResult() collects each
 * row's chosen properties for the confirm request sent from the footer.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvConfirmResultItem;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvResultItem;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBEmptyBorder;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import lombok.Getter;

public class CheckEnvBodyPanel extends JPanel {

    /**
     * Owner of the check item list; the body reads that list in setup and again on every update,
     * so the list must be filled before construction.
     */
    @Getter
    private CheckEnvStageComponent checkEnvStageComponent;
    /**
     * Rows in the same order as the stage's item list at construction; only these rows are
     * refreshed or read later, so items added to the list afterwards get no row.
     */
    private List<CheckEnvItemComponent> checkItemComponentList;

    public CheckEnvBodyPanel(CheckEnvStageComponent checkEnvStageComponent) {
        this.checkEnvStageComponent = checkEnvStageComponent;
        this.checkItemComponentList = new ArrayList<>();
        setup();
    }

    private void setup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(true);
        setBorder(new JBEmptyBorder(0, 12, 0, 12));

        // An index loop is used so a separator is placed only between rows. For example, with 3
        // items, separators follow rows 0 and 1 but not row 2.
        for (int i = 0; i < checkEnvStageComponent.getCheckItemList().size(); i++) {
            CheckEnvItemComponent itemComponent = new CheckEnvItemComponent(this, checkEnvStageComponent.getCheckItemList().get(i));
            add(itemComponent);
            checkItemComponentList.add(itemComponent);

            if (i != checkEnvStageComponent.getCheckItemList().size() - 1) {
                JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
                // A maximum height of 1 stops BoxLayout from stretching the separator vertically,
                // while the unbounded width lets it span the panel.
                separator.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
                separator.setForeground(getCheckEnvStageComponent().getBackground());
                add(separator);
            }
        }

        setBackground(ColorUtil.getEditorBackgroundColor());
    }

    public void update() {
        Map<String, CheckEnvResultItem> itemMap = new HashMap<>();
        // If two items share a key, the later one wins in the map. Rows are matched by key rather
        // than by position, so a reordered list still reaches the right row.
        getCheckEnvStageComponent().getCheckItemList().forEach(checkEnvResultItem -> itemMap.put(checkEnvResultItem.getCheckItemKey(), checkEnvResultItem));

        checkItemComponentList.forEach(checkEnvItemComponent -> {
            String itemKey = checkEnvItemComponent.getCheckItem().getCheckItemKey();
            checkEnvItemComponent.update(itemMap.get(itemKey));
        });
    }

    /**
     * One confirm item per row, in row order, each built fresh from the row's current selection.
     */
    public List<CheckEnvConfirmResultItem> getSelectionResult() {
        List<CheckEnvConfirmResultItem> list = new ArrayList<>();
        checkItemComponentList.forEach(item -> list.add(item.getSelectedResultItem()));
        return list;
    }

}
