// Stand-in for the JediTerm terminal library bundled with the IDE (com.jediterm): only the members this project calls.
package com.jediterm.terminal;

/** Asks the user a question while a terminal connects. */
public interface Questioner {
    String questionVisible(String question, String defaultValue);

    String questionHidden(String string);

    void showMessage(String message);
}
