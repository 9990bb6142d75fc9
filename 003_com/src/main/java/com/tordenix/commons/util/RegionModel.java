/*
 * Holds a region id and its display name, plus a debug flag that is used when the object serves as
 * stored region settings. Equality and hash code use only the id, so two objects with the same id
 * but different names or debug flags are equal. This lets a combo box of regions match a freshly
 * built copy.
 */
package com.tordenix.commons.util;

import java.util.Objects;

/**
 * A cloud region (id and display name); as the toolkit's region settings it also keeps the debug
 * switch.
 */
public class RegionModel {
    private String regionId;
    private String regionName;
    private boolean debug;

    public RegionModel() {
    }

    public RegionModel(String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegionModel)) {
            return false;
        }
        return Objects.equals(regionId, ((RegionModel) o).regionId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(regionId);
    }

    @Override
    public String toString() {
        // Shows the name when it is set, otherwise the id; when both are null this yields the text
        // "null".
        return regionName == null ? String.valueOf(regionId) : regionName;
    }
}
