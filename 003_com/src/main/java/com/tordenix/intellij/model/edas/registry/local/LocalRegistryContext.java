package com.tordenix.intellij.model.edas.registry.local;

import com.tordenix.intellij.model.edas.LocalRegistry;
import lombok.Data;

/** One start of a local registry: which registry, and whether it was already running (started by another owner). */
@Data
public class LocalRegistryContext {
    private LocalRegistry registry;
    private Boolean startedByOtherOwner = false;
}
