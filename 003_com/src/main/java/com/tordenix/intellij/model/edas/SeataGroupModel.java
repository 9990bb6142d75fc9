/*
 * Represents a group under the server given by seataServerUniqueId. It includes a placeholder
 * entry for an unselected choice. toString shows only the name, and generateIdentifier combines
 * the name and id into one key.
 */
package com.tordenix.intellij.model.edas;

public class SeataGroupModel {
    public static final String TIPS_NAME = "Select a group";

    private volatile String name;
    private volatile String seataServerUniqueId;

    /**
     * Placeholder whose id is the string "-1"; its toString is "Select a group".
     */
    public static final SeataGroupModel SELECT_TIPS = new SeataGroupModel(TIPS_NAME, "-1");

    public SeataGroupModel() {
    }

    public SeataGroupModel(String name, String seataServerUniqueId) {
        this.name = name;
        this.seataServerUniqueId = seataServerUniqueId;
    }

    /**
     * Joins the name and the id with an underscore, so the name "g1" and id "abc" give "g1_abc"
     * and the placeholder gives "Select a group_-1". A null field appears as the text "null".
     */
    public String generateIdentifier() {
        return String.format("%s_%s", name, seataServerUniqueId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeataServerUniqueId() {
        return seataServerUniqueId;
    }

    public void setSeataServerUniqueId(String seataServerUniqueId) {
        this.seataServerUniqueId = seataServerUniqueId;
    }

    @Override
    public String toString() {
        return name;
    }
}
