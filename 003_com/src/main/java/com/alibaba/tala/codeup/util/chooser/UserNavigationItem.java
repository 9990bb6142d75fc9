/*
 * Adapts one User for a goto-by-name popup. Its name and location string are the employee id, and
 * the shown text is the nickname from UserWrapper plus the email. navigate does nothing and both
 * can-navigate checks answer false, so the caller reads the chosen user back through getUser.
 */
package com.alibaba.tala.codeup.util.chooser;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a User so it can appear in a goto-by-name list; choosing it only hands back the user.
 */
public class UserNavigationItem implements NavigationItem {
    private User user;

    public UserNavigationItem(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Nullable
    @Override
    public String getName() {
        // The item's name is the employee id, not the nickname that appears in the display text.
        return user.getEmpId();
    }

    @Nullable
    @Override
    public ItemPresentation getPresentation() {
        return new ItemPresentation() {
            @Nullable
            @Override
            public String getPresentableText() {
                // A null email still leaves the separating space, so a nickname "x" with no email
                // shows as "x ".
                return UserWrapper.of(user).getNick() + " " + (user.getEmail() == null ? "" : user.getEmail());
            }

            @Nullable
            @Override
            public String getLocationString() {
                return user.getEmpId();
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
