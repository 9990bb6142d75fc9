// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal;

import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;

/** Turns keys into the bytes a terminal sends for them. */
public class TerminalStarter {
    public byte[] getCode(int key, int modifiers) {
        if (key == KeyEvent.VK_ENTER) {
            return "\r".getBytes(StandardCharsets.UTF_8);
        }
        return Character.isDefined(key) ? String.valueOf((char) key).getBytes(StandardCharsets.UTF_8) : null;
    }
}
