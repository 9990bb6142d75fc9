/*
 * Defines a settings page shown as Microservice that groups six child settings pages, which
 * buildConfigurables supplies and the parent class exposes to the platform's settings tree.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.config.microservice.ApiGatewayImportOASConfigurable;
import com.tordenix.intellij.config.microservice.CnkitConfigurable;
import com.tordenix.intellij.config.microservice.EdasApsaraStackConfigurable;
import com.tordenix.intellij.config.microservice.EdasConfigurable;
import com.tordenix.intellij.config.microservice.EdasProxyConfigurable;
import com.tordenix.intellij.config.microservice.MseConfigurable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MicroserviceConfigurable extends SearchableConfigurable.Parent.Abstract {
    /**
     * Returns fresh instances of the child pages in a fixed order: the first three configure the
     * proxy and service connections, then Mse, Cnkit and API gateway import follow.
     */
    protected Configurable[] buildConfigurables() {

        return new Configurable[]{new EdasConfigurable(),
            new EdasProxyConfigurable(),
            new EdasApsaraStackConfigurable(),
            new MseConfigurable(),
            new CnkitConfigurable(),
            new ApiGatewayImportOASConfigurable()
                };
    }

    @NotNull
    public String getId() {
        // The platform identifies this page by this string, so it has to stay unique among
        // settings pages.
        return "com.tordenix.intellij.toolkit-intellij.microservice";
    }

    @Nls(
            capitalization = Nls.Capitalization.Title
    )
    public String getDisplayName() {
        return "Microservice";
    }
}
