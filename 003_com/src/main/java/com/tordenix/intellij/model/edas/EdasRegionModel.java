package com.tordenix.intellij.model.edas;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A region EDAS is offered in; SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class EdasRegionModel {
    public static final EdasRegionModel SELECT_TIPS = new EdasRegionModel("-1", "Select a region");

    private String regionId;
    private String regionName;

    public EdasRegionModel(String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    /** The region of a namespace id ("cn-hangzhou:test" gives "cn-hangzhou"). */
    public static String transformFromActRegion(String namespaceId) {
        if (namespaceId == null) {
            return null;
        }
        int colon = namespaceId.indexOf(':');
        return colon < 0 ? namespaceId : namespaceId.substring(0, colon);
    }

    @Override
    public String toString() {
        return regionName;
    }
}
