/*
 * Chat notification carrying a type, a highest-tier flag and extra data; Lombok generates its
 * accessors and builder.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatNotification implements Serializable {

    @Serial
    private static final long serialVersionUID = 4701480924053249929L;
    @NotNull
    @NonNull
    private String notificationType;

    private Boolean isHighestTier;

    private ChatNotificationExtra extras;
}
