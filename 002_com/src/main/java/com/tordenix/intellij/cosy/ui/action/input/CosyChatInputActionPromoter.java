/*
 * Reorders the candidate actions for a shortcut so that Lingma actions win. The inlay-apply
 * actions come before other Lingma actions, and any pair that involves a Vim action keeps its
 * original order. When no Lingma action is present, the promoter returns null and leaves the list
 * alone.
 */
package com.tordenix.intellij.cosy.ui.action.input;

import com.tordenix.intellij.cosy.completion.action.CosyApplyInlayAction;
import com.tordenix.intellij.cosy.completion.action.CosyApplyInlayByLineAction;
import com.tordenix.intellij.cosy.completion.action.LingmaAction;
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
    public List<AnAction> promote(@NotNull List<? extends AnAction> actions, @NotNull DataContext dataContext) {
        // 任何动作不是Lingma相关就不处理
        if (actions.stream().noneMatch(action -> action instanceof LingmaAction)) {
            return null;
        }
        // The input is a read-only `? extends` view, so the sort works on a copy and the caller's
        // list stays unchanged.
        ArrayList<AnAction> result  = new ArrayList<>(actions);

        // Lingma的Action排到前面
        result.sort((a, b) -> {
            boolean aOk = isLingmaAction(a);
            boolean bOk = isLingmaAction(b);
            // When both actions are Lingma actions, an inlay-apply action on either side decides
            // the order at once. For example, with a=CosyApplyInlayAction and b=another Lingma
            // action, the comparator returns -1.
            if (aOk && bOk) {
                //  该分支表示都是Lingma的Action 可以特殊处理 将Inlay相关的排到前面
                if (a instanceof CosyApplyInlayAction || a instanceof CosyApplyInlayByLineAction) {
                    return -1;
                }
                if (b instanceof CosyApplyInlayAction || b instanceof CosyApplyInlayByLineAction) {
                    return 1;
                }
            }
            // Vim打头的Action不处理
            if (isVimAction(a) || isVimAction(b)) {
                return 0;
            }
            if (aOk) {
                return -1;
            }
            if (bOk) {
                return 1;
            }
            return 0;
        });

        return result;
    }

    private boolean isLingmaAction(AnAction action) {
        return action instanceof LingmaAction;
    }

    /**
     * Detects Vim actions by the class-name prefix, either on the action itself or on its
     * delegate.
     */
    public static boolean isVimAction(@NotNull AnAction action) {
        String packagePrefix = "com.maddyhome.idea.vim";
        if (action.getClass().getName().startsWith(packagePrefix)) {
            return true;
        }
        // Wrapper actions hide the Vim class behind a delegate, so the delegate's class name is
        // checked as well.
        if (action instanceof ActionWithDelegate) {
            final Object delegate = ((ActionWithDelegate<?>) action).getDelegate();
            if (delegate.getClass().getName().startsWith(packagePrefix)) {
                return true;
            }
        }
        return false;
    }
}
