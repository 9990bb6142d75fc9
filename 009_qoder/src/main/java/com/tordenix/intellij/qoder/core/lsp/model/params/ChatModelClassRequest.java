/*
 * Request body holding a single scene string, with Lombok supplying the accessors, equals,
 * hashCode, a builder and both constructors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ChatModelClassRequest implements Serializable {

    @Serial
    private static final long serialVersionUID = -8444308639806393997L;

    private String scene;
}
