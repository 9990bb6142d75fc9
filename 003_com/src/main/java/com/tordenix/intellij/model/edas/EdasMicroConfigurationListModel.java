/*
 * Holds one fetched list of configuration models together with a total count. The two are set
 * independently, so totalCount is neither derived from the list size nor checked against it.
 */
package com.tordenix.intellij.model.edas;

import java.util.List;

public class EdasMicroConfigurationListModel {
    private List<EdasMicroConfigurationModel> configurations;
    private int totalCount;

    public List<EdasMicroConfigurationModel> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(List<EdasMicroConfigurationModel> configurations) {
        this.configurations = configurations;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
