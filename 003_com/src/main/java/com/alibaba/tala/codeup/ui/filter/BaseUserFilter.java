/*
 * Base for user-picking filters in the ISSUE group, showing a popup of choices: All, Me when
 * logged in, and users added by search. The filter keeps the choice list and the current choice.
 * Subclasses supply the popup label and the filter name through the two abstract methods, and the
 * constructor calls getActionLabel while building the popup. Picking a listed entry or a newly
 * searched user goes through change, which relabels the popup and notifies observers with the
 * project. getFilter yields an empty string for All and otherwise the chosen user's employee id.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.alibaba.tala.codeup.util.chooser.FilterUserGotByModel;
import com.alibaba.tala.codeup.util.chooser.UserNavigationItem;
import com.alibaba.tala.codeup.util.chooser.UserProvider;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class BaseUserFilter extends BaseFilter {
    /**
     * Choices shown in the popup; it grows when a new user is picked through "Select..." and is
     * rebuilt as All, plus Me when logged in, by init.
     */
    private List<ValueWrapper> values;

    private ValueWrapper current;

    private BasePopupAction action;

    public BaseUserFilter(Project project) {
        super(project);

        init();
        // getActionLabel is called from the superclass constructor, so a subclass implementation
        // must not rely on its own fields, which are not yet initialized at this point.
        this.action = new UserPopupAction(project, getActionLabel());
    }

    public abstract String getActionLabel();

    public abstract String getFilterName();

    @Override
    public AnAction getAction() {
        return action;
    }

    @Override
    public void reset() {
        init();

        action.reset();
    }

    private void init() {
        values = new ArrayList<>();

        // The All entry holds an empty User; getFilter recognizes it by its label, not by the
        // user.
        values.add(new ValueWrapper(new User(), "All"));

        if (TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            // Reached only when isLogin is true, so the Me entry is added only for a logged-in
            // session.
            User user = TalaForCodeupApplicationSetting.getInstance().getLoginUser().get();
            values.add(new ValueWrapper(user, "Me"));
        }

        // Defaults to All, so right after construction or reset the filter yields an empty string.
        current = values.get(0);
    }

    @Nullable
    @Override
    public String getFilter() {
        // Example: with All selected the result is "", with Me it is the logged-in user's employee
        // id, and with a searched user it is that user's employee id.
        if ("All".equals(current.label)) {
            return "";
        }

        return current.user.getEmpId();
    }

    /**
     * Pairs a user with the text shown in the menu and on the popup label.
     */
    private final class ValueWrapper {
        User user;

        String label;

        ValueWrapper(User user, String label) {
            this.user = user;
            this.label = label;
        }
    }

    public final class UserPopupAction extends BasePopupAction {
        private Project project;

        public UserPopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.ISSUE.name(), label);
            this.project = project;

            updateFilterValueLabel(current.label);
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // Entries mirror values at the time createActions runs, so users added through search
            // appear whenever it is next called.
            for (ValueWrapper value : values) {
                actionConsumer.consume(new DumbAwareAction(value.label) {
                    public void actionPerformed(AnActionEvent e) {
                        change(value);
                    }
                });
            }

            // 单独处理 search
            actionConsumer.consume(new DumbAwareAction("Select...") {
                public void actionPerformed(AnActionEvent e) {
                    // Opens a name-search popup backed by FilterUserGotByModel and UserProvider.
                    ChooseByNamePopup popup = createPopup(project);

                    popup.invoke(new ChooseByNamePopupComponent.Callback() {
                        public void elementChosen(Object element) {
                            // Chosen elements that are not UserNavigationItem are ignored.
                            if (element instanceof UserNavigationItem) {
                                UserNavigationItem item = (UserNavigationItem) element;

                                User user = item.getUser();

                                // Deduplicates with UserWrapper.isSame; if the user is already
                                // listed, nothing happens, not even a change of selection.
                                boolean exists = values.stream().anyMatch(v -> UserWrapper.isSame(v.user, user));

                                if (!exists) {
                                    // A searched user is labeled by nickname, appended to the list
                                    // and made current.
                                    ValueWrapper wrapper = new ValueWrapper(user, UserWrapper.of(user).getNick());
                                    values.add(wrapper);

                                    change(wrapper);
                                }
                            }
                        }
                    }, ModalityState.defaultModalityState(), false);
                }
            });


        }

        @Override
        public String getFilter() {
            return getFilterName();
        }

        /**
         * Shared by menu entries and search: stores the choice, relabels, then calls setChanged
         * before notifyObservers so the notification is delivered.
         */
        private void change(ValueWrapper value) {
            current = value;
            updateFilterValueLabel(current.label);

            setChanged();
            notifyObservers(project);
        }

        private ChooseByNamePopup createPopup(Project project) {
            ChooseByNamePopup popup = ChooseByNamePopup.createPopup(project, new FilterUserGotByModel(project, new ChooseByNameContributor[0]), new UserProvider());
            popup.setAdText("Search username, email");

            return popup;
        }

        @Override
        public void reset() {
            // Only relabels from current; the outer reset rebuilds the choices first.
            updateFilterValueLabel(current.label);
        }
    }
}
