// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
    boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level);
}
