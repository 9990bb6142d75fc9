/*
 * Lombok holder for a list of ChatReferenceItem chunks plus a count, which the constructor stores
 * as given rather than taking from the list size.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ChatReferenceChunk {
    Integer chunksCount;

    List<ChatReferenceItem> chunks;

    public ChatReferenceChunk(Integer chunksCount, List<ChatReferenceItem> chunks) {
        this.chunksCount = chunksCount;
        this.chunks = chunks;
    }

}
