package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** An observer point's name, with the icon and colour of its state. */
public class ObserverPointNamePanel {
    private final JLabel label;

    public ObserverPointNamePanel(BaseObserverPoint observerPoint) {
        label = new JLabel(observerPoint.getName(), observerPoint.getSuitableIcon(), JLabel.LEFT);
        label.setForeground(observerPoint.getSuitableStyleColor());
    }

    public JComponent getComponent() {
        return label;
    }
}
