package com.tordenix.intellij.qoder.constants;

import java.util.Set;

/**
 * The names, in lower case, of the editor commands the assistant itself runs, whose edits start
 * no completion.
 */
public final class TongyiCommands {
    public static final Set<String> ALL_TONGYI_COMMANDS = Set.of(
            "apply qoder cn inline edit",
            "chat insert code"
    );

    private TongyiCommands() {
    }
}
