/*
 * Wraps an editor text field as a component inlay stretched to the editor's content width, and
 * keeps the line fragment and gutter choice it was built with; the inlay reports no gutter icon.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.qoder.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayRenderer;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.ui.EditorTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeletedCodeInlayRenderer2 extends ComponentInlayRenderer {
  @NotNull private final LineFragment change;
  private final boolean withGutter;

  public DeletedCodeInlayRenderer2(@NotNull EditorTextField component, @NotNull LineFragment change, boolean withGutter) {
    super(component, ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH);
    this.change = change;
    this.withGutter = withGutter;
  }

  @Nullable
  @Override
  public GutterIconRenderer calcGutterIconRenderer(@NotNull Inlay inlay) {
    // Null means no gutter icon is drawn for this inlay.
    return null;
  }
}
