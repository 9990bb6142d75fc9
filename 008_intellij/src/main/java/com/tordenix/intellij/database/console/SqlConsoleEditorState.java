/*
 * Declares an empty class with no fields or methods.
 */
package com.tordenix.intellij.database.console;

public class SqlConsoleEditorState
{
}
