/*
 * Adapts one AoneUser for a goto-by-name popup. getName gives the user's name; the presentation
 * shows the name and email as text, the username as the location string, and no icon. navigate
 * does nothing and both can-navigate checks answer false, so choosing an item opens nothing; the
 * caller reads the user back through getAoneUser.
 */
package com.alibaba.tala.codeup.util.chooser;

import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a code platform user so it can appear in a goto-by-name list; choosing it only hands back
 * the user.
 */
public class AoneUserNavigationItem implements NavigationItem {
    /**
     * Read by every method on each call, so the presentation always reflects this user object as
     * it is at that moment.
     */
    private AoneUser aoneUser;

    public AoneUserNavigationItem(AoneUser aoneUser) {
        this.aoneUser = aoneUser;
    }

    public AoneUser getAoneUser() {
        return aoneUser;
    }

    @Nullable
    @Override
    public String getName() {
        return aoneUser.getName();
    }

    @Nullable
    @Override
    public ItemPresentation getPresentation() {
        return new ItemPresentation() {
            @Nullable
            @Override
            public String getPresentableText() {
                // The space is added even without an email, so a user named "x" with a null email
                // shows as "x " with a trailing space.
                return aoneUser.getName() + " " + (aoneUser.getEmail() == null ? "" : aoneUser.getEmail());
            }

            @Nullable
            @Override
            public String getLocationString() {
                return aoneUser.getUsername();
            }

            @Nullable
            @Override
            public Icon getIcon(boolean unused) {
                return null;
            }
        };
    }

    @Override
    public void navigate(boolean requestFocus) {
    }

    @Override
    public boolean canNavigate() {
        return false;
    }

    @Override
    public boolean canNavigateToSource() {
        return false;
    }
}
