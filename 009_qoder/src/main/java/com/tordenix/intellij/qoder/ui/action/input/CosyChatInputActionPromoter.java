/*
 * Reorders the actions bound to one shortcut so that QoderAction instances come first, with the
 * inlay apply actions ahead of other QoderActions. Order is left alone whenever a Vim plugin
 * action is compared. When no QoderAction is present, it returns null and the platform keeps its
 * own order.
 */
package com.tordenix.intellij.qoder.ui.action.input;

import com.tordenix.intellij.qoder.completion.action.CosyApplyInlayAction;
import com.tordenix.intellij.qoder.completion.action.CosyApplyInlayByLineAction;
import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.intellij.openapi.actionSystem.ActionPromoter;
import com.intellij.openapi.actionSystem.ActionWithDelegate;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CosyChatInputActionPromoter implements ActionPromoter {
    private static final Logger LOG = Logger.getInstance(CosyChatInputActionPromoter.class);

    @Override
    public List<AnAction> promote(@NotNull List<AnAction> actions, @NotNull DataContext dataContext) {
        if (actions.stream().noneMatch(action -> action instanceof QoderAction)) {
            // 没有QoderAction时不调整顺序
            return null;
        }
        // Sorts a copy, so the caller's list stays unchanged. List.sort is stable, so pairs that
        // compare as 0 keep their input order.
        List<AnAction> result = new ArrayList<>(actions);
        result.sort((a1, a2) -> {
            boolean ok1 = isLingmaAction(a1);
            boolean ok2 = isLingmaAction(a2);
            if (ok1 && ok2) {
                // When both actions are QoderActions, one that applies an inlay, whole or by line,
                // sorts ahead of the other.
                if (a1 instanceof CosyApplyInlayAction || a1 instanceof CosyApplyInlayByLineAction) {
                    return -1;
                } else if (a2 instanceof CosyApplyInlayAction || a2 instanceof CosyApplyInlayByLineAction) {
                    return 1;
                }
            }
            // This check comes before the QoderAction checks, so a QoderAction compared with a Vim
            // action is not moved ahead of it.
            if (isVimAction(a1) || isVimAction(a2)) {
                // 涉及vim的action时保持原有顺序
                return 0;
            }
            // For example, with [EditorAction, QoderAction] the QoderAction gets -1 against the
            // other action, giving [QoderAction, EditorAction].
            if (ok1) {
                return -1;
            }
            if (ok2) {
                return 1;
            }
            return 0;
        });
        return result;
    }

    private boolean isLingmaAction(AnAction action) {
        return action instanceof QoderAction;
    }


    public static boolean isVimAction(@NotNull AnAction action) {
        String packagePrefix = "com.maddyhome.idea.vim";
        if (action.getClass().getName().startsWith(packagePrefix)) {
            return true;
        }
        // Also matches wrapper actions whose delegate's class name starts with the Vim plugin
        // package.
        if (action instanceof ActionWithDelegate actionWithDelegate) {
            Object delegate = actionWithDelegate.getDelegate();
            return delegate.getClass().getName().startsWith(packagePrefix);
        }
        return false;
    }
}
