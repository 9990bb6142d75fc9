package com.tordenix.intellij.model.edas;

import com.tordenix.commons.util.RegionModel;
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

    /** The EDAS region of a region of the account's region list. */
    public static EdasRegionModel transformFromActRegion(RegionModel region) {
        return new EdasRegionModel(region.getRegionId(), region.getRegionName());
    }

    @Override
    public String toString() {
        return regionName;
    }
}
