// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNamePopupComponent {

    /** Told which element the user chose, and when the chooser closes. */
    abstract class Callback {
        public abstract void elementChosen(Object element);

        public void onClose() {
        }
    }
}
