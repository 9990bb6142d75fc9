/*
 * Adapts a WorkGroup to a navigation item so the group chooser can list it. The name and the
 * location string are the group key. The displayed text joins the key, name and description.
 * Navigation is disabled.
 */
package com.alibaba.tala.codeup.util.chooser.group;

import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class GroupNavigationItem implements NavigationItem {
    private WorkGroup group;

    public GroupNavigationItem(WorkGroup group) {
        this.group = group;
    }

    public WorkGroup getGroup() {
        return group;
    }

    public void setGroup(WorkGroup group) {
        this.group = group;
    }

    @Nullable
    @Override
    public String getName() {
        // The group must be non-null before any name or presentation method runs, since each one
        // dereferences it.
        return group.getGroupKey();
    }

    @Nullable
    @Override
    public ItemPresentation getPresentation() {
        // A new presentation is built on each call and reads the field when asked, so a later
        // setGroup is reflected.
        return new ItemPresentation() {
            @Nullable
            @Override
            public String getPresentableText() {
                // String concatenation turns a null part into "null", e.g. key "g1", name "Docs",
                // no description gives "g1 Docs null".
                return group.getGroupKey() + " " + group.getName() + " " + group.getDescription();
            }

            @Nullable
            @Override
            public String getLocationString() {
                return group.getGroupKey();
            }

            @Nullable
            @Override
            public Icon getIcon(final boolean unused) {
                return null;
            }
        };
    }

    @Override
    public void navigate(final boolean requestFocus) {

    }

    @Override
    public boolean canNavigate() {
        // Both navigation checks return false and navigate does nothing, so selecting an item
        // leads nowhere by itself.
        return false;
    }

    @Override
    public boolean canNavigateToSource() {
        return false;
    }
}
