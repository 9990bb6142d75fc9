/*
 * Adds clipboard copy to a table: the selected row object is serialized to pretty-printed JSON
 * with Gson and placed on the system clipboard as plain text.
 */
package com.alibaba.tala.codeup.ui.component;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.ide.CopyProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.ui.table.TableView;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

public class CopyableTableView<Item> extends TableView<Item> implements CopyProvider {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Override
    public void performCopy(@NotNull DataContext dataContext) {
        Item item = getSelectedObject();
        // With no selection nothing is copied, and isCopyEnabled applies the same test so the copy
        // action is disabled.
        if (item == null) {
            return;
        }
        CopyPasteManager.getInstance().setContents(new StringSelection(GSON.toJson(item)));
    }

    @Override
    public boolean isCopyEnabled(@NotNull DataContext dataContext) {
        return getSelectedObject() != null;
    }

    @Override
    public boolean isCopyVisible(@NotNull DataContext dataContext) {
        // The copy action is always shown; only its enabled state changes.
        return true;
    }
}
