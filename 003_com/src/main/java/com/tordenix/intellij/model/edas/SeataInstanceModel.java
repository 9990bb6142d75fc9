/*
 * Represents a server instance with its name, two name-server values and a unique id, plus a
 * placeholder entry for no selection. generateIdentifier joins the name and the id with an
 * underscore, as in the group model. toString builds the display text: the placeholder stays as
 * bare text, and long ids are shortened for display.
 */
package com.tordenix.intellij.model.edas;

public class SeataInstanceModel {
    public static final String TIPS_NAME = "Select a instance";

    private volatile String name;
    private volatile String nameServer;
    private volatile String nameServerPublic;
    private volatile String seataServerUniqueId;

    /**
     * Placeholder with empty name-server values and the id "-1". toString recognises it by its
     * name, not by its id.
     */
    public static final SeataInstanceModel SELECT_TIPS = new SeataInstanceModel(TIPS_NAME, "", "", "-1");

    public SeataInstanceModel() {
    }

    public SeataInstanceModel(String name, String nameServer, String nameServerPublic, String seataServerUniqueId) {
        this.name = name;
        this.nameServer = nameServer;
        this.nameServerPublic = nameServerPublic;
        this.seataServerUniqueId = seataServerUniqueId;
    }

    public String generateIdentifier() {
        return String.format("%s_%s", name, seataServerUniqueId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameServer() {
        return nameServer;
    }

    public void setNameServer(String nameServer) {
        this.nameServer = nameServer;
    }

    public String getNameServerPublic() {
        return nameServerPublic;
    }

    public void setNameServerPublic(String nameServerPublic) {
        this.nameServerPublic = nameServerPublic;
    }

    public String getSeataServerUniqueId() {
        return seataServerUniqueId;
    }

    public void setSeataServerUniqueId(String seataServerUniqueId) {
        this.seataServerUniqueId = seataServerUniqueId;
    }

    @Override
    public String toString() {
        if (TIPS_NAME.equals(name)) {
            return name;
        }
        // Long ids are masked: first 10 and last 4 characters stay visible
        String uniqueId = seataServerUniqueId != null ? seataServerUniqueId:"";
        // Only ids longer than 20 characters are shortened, so a 20-character id is shown whole. A
        // 24-character id becomes 10 + 3 + 4 = 17 characters. A null id is treated as empty, which
        // gives "name ()".
        if (uniqueId.length() > 20) {
            int len = uniqueId.length();
            uniqueId = uniqueId.substring(0, 10) + "***" + uniqueId.substring(len-4, len);
        }
        // Yields text such as "inst1 (abcdefghij***wxyz)" for a shortened id.
        return String.format("%s (%s)", name, uniqueId);
    }
}
