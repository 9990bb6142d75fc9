// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Presentation implements Cloneable {
    public static final String PROP_TEXT = "text";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_ICON = "icon";
    public static final String PROP_VISIBLE = "visible";
    public static final String PROP_ENABLED = "enabled";

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private String text;
    private String description;
    private Icon icon;
    private Icon disabledIcon;
    private Icon hoveredIcon;
    private Icon selectedIcon;
    private boolean visible = true;
    private boolean enabled = true;
    private Map<Object, Object> clientProperties = new HashMap<>();

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String old = this.text;
        this.text = text;
        changes.firePropertyChange(PROP_TEXT, old, text);
    }

    /**
     * The mnemonic flag is ignored and the text is stored as given. The platform's setText parses
     * mnemonic markers out of the text.
     */
    public void setText(String text, boolean mayContainMnemonic) {
        setText(text);
    }

    public void setText(Supplier<String> text) {
        setText(text.get());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changes.firePropertyChange(PROP_DESCRIPTION, old, description);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changes.firePropertyChange(PROP_ICON, old, icon);
    }

    public Icon getDisabledIcon() {
        return disabledIcon;
    }

    /**
     * The disabled, hovered and selected icon setters fire no property change in this stub; the
     * platform fires one for each.
     */
    public void setDisabledIcon(Icon disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public Icon getHoveredIcon() {
        return hoveredIcon;
    }

    public void setHoveredIcon(Icon hoveredIcon) {
        this.hoveredIcon = hoveredIcon;
    }

    public Icon getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Icon selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        changes.firePropertyChange(PROP_VISIBLE, old, visible);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changes.firePropertyChange(PROP_ENABLED, old, enabled);
    }

    public boolean isEnabledAndVisible() {
        return enabled && visible;
    }

    public void setEnabledAndVisible(boolean enabled) {
        setEnabled(enabled);
        setVisible(enabled);
    }

    @SuppressWarnings("unchecked")
    public <T> T getClientProperty(Key<T> key) {
        return (T) clientProperties.get(key);
    }

    public <T> void putClientProperty(Key<T> key, T value) {
        clientProperties.put(key, value);
    }

    public Object getClientProperty(String key) {
        return clientProperties.get(key);
    }

    public void putClientProperty(String key, Object value) {
        Object old = clientProperties.put(key, value);
        changes.firePropertyChange(key, old, value);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * Fields are assigned directly, so listeners get no change events, unlike the platform's
     * copyFrom, which goes through the setters. Client properties are not copied.
     */
    public void copyFrom(Presentation other) {
        text = other.text;
        description = other.description;
        icon = other.icon;
        disabledIcon = other.disabledIcon;
        hoveredIcon = other.hoveredIcon;
        selectedIcon = other.selectedIcon;
        visible = other.visible;
        enabled = other.enabled;
    }

    @Override
    public Presentation clone() {
        Presentation p = new Presentation();
        p.copyFrom(this);
        p.clientProperties = new HashMap<>(clientProperties);
        return p;
    }
}
