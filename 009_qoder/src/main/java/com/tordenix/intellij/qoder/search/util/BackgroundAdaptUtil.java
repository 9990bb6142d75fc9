/*
 * Keeps the search UI in step with IDE theme changes. Each monitor method opens its own connection
 * to the application message bus and subscribes a listener. Three of them listen for editor colour
 * scheme changes and one listens for look-and-feel changes. A null
 * READONLY_FRAGMENT_BACKGROUND_COLOR in the scheme is read as a dark scheme, and that choice
 * drives which icon set darkIconUpdate or lightIconUpdate installs. Listeners run on every later
 * scheme change, so each call adds one more subscription.
 */
package com.tordenix.intellij.qoder.search.util;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.ui.WrapTabbedPaneUI;
import com.tordenix.intellij.qoder.ui.search.CosyLoadingPanel;
import com.tordenix.intellij.qoder.ui.search.PromptCell;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.tordenix.intellij.qoder.ui.search.component.CodeTextPane;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.component.SystemMessageCard;
import com.tordenix.intellij.qoder.ui.search.component.inputfield.SearchBar;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.qoder.ui.search.form.CosyEmptyForm;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.ide.ui.LafManagerListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class BackgroundAdaptUtil {

    private static final Logger log = Logger.getInstance(BackgroundAdaptUtil.class);


    /**
     * After each global scheme change, walks the descendants of panel and hands every
     * RefreshColorComponent the new scheme and its read-only fragment background colour.
     */
    public static void monitorPanelBackgroundColor(JComponent panel) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(EditorColorsManager.TOPIC, new EditorColorsListener() {
            @Override
            public void globalSchemeChange(EditorColorsScheme scheme) {
                // The colour stays null when the scheme is null or lacks this key, and
                // refreshColor then receives null.
                Color color = null;
                if (scheme != null) {
                    color = scheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
                }
                // An effectively final copy is needed because the lambda below captures it.
                Color finalColor = color;
                SwingUtil.foreachChildComponent(panel, cp -> {
                    if (cp instanceof RefreshColorComponent) {
                        ((RefreshColorComponent) cp).refreshColor(scheme, finalColor);
                    }
                });
            }
        });
    }

    /**
     * Same walk as monitorPanelBackgroundColor, but only CodeTextPane, MarkdownStreamPanel and
     * SystemMessageCard are refreshed; each is cast to RefreshColorComponent, so all three must
     * implement it.
     */
    public static void monitorMarkdownPaneColor(JComponent panel) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(EditorColorsManager.TOPIC, new EditorColorsListener() {
            @Override
            public void globalSchemeChange(EditorColorsScheme scheme) {
                Color color = null;
                if (scheme != null) {
                    color = scheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
                }
                Color finalColor = color;
                SwingUtil.foreachChildComponent(panel, cp -> {
                    if (cp instanceof CodeTextPane || cp instanceof MarkdownStreamPanel || cp instanceof SystemMessageCard) {
                        ((RefreshColorComponent) cp).refreshColor(scheme, finalColor);
                    }
                });
            }
        });
    }


    /**
     * Reacts to a scheme change across the whole search panel: it swaps the search bar icons,
     * recolours the search bar, and replaces or re-themes the loading panel, prompt cell, result
     * panel, chooser and both empty-state components.
     */
    public static void monitorBackgroundColor(SearchMainPanel searchMainPanel) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(EditorColorsManager.TOPIC, new EditorColorsListener() {
            @Override
            public void globalSchemeChange(EditorColorsScheme scheme) {
                Color color = null;
                if (scheme != null) {
                    color = scheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
                }
                // A missing colour means a dark scheme, so the dark branch installs the
                // light-coloured icon pair and the other branch installs the default pair.
                if (color == null) {
                    darkIconUpdate(searchMainPanel);
                } else {
                    lightIconUpdate(searchMainPanel);
                }
                SearchBar searchField = searchMainPanel.getSearchField();
                searchField.forceUpdateThemeColor(scheme);
                // The loading panel, prompt cell and, further down, both empty forms are swapped
                // for new instances rather than updated in place.
                searchMainPanel.setCosyLoadingPanel(new CosyLoadingPanel());
                searchMainPanel.setPromptCell(new PromptCell(searchMainPanel.getProject()));
                SearchResultPanel searchResultPanel = searchMainPanel.getSearchResultPanel();
                // The base panel copies the content background first, and updateComponentTreeUI
                // then reinstalls look-and-feel delegates through its subtree.
                searchResultPanel.getBasePanel().setBackground(searchMainPanel.getContent().getBackground());
                SwingUtilities.updateComponentTreeUI(searchResultPanel.getBasePanel());
                // The custom tab UI is set after the tree update, so it is the delegate left
                // installed on the content tab pane.
                searchResultPanel.getContentTabPane().setUI(new WrapTabbedPaneUI());
                searchMainPanel.getChooserBuilder().getChooserComponent().setBackground(searchMainPanel.getContent().getBackground());
                searchMainPanel.getChooserBuilder().getChooserComponent().updateUI();
                searchMainPanel.setCodeEmptyComponent(new CosyEmptyForm(searchMainPanel.getProject()).getComponent());
                searchMainPanel.setQaEmptyComponent(new CosyEmptyForm(searchMainPanel.getProject()).getComponent());
            }
        });
    }

    /**
     * On each look-and-feel change, asks the active project's language service to refresh the user
     * profile; it does nothing when there is no active project or no language service.
     */
    public static void monitorUserInfoPanelBackgroundColor() {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(LafManagerListener.TOPIC, (LafManagerListener) lafManager -> {
            Project project = ProjectUtils.getActiveProject();
            if (project == null) {
                return;
            }
            if (Cosy.INSTANCE.getLanguageService(project) != null) {
                Cosy.INSTANCE.getLanguageService(project).updateProfile(QoderToolWindowPanel.getGetProfileUrlParams(null, false));
            }
        });
    }

    /**
     * Dark schemes get the light icon variants for search and clear.
     */
    public static void darkIconUpdate(SearchMainPanel searchMainPanel) {
        SearchBar searchBar = searchMainPanel.getSearchField();
        searchBar.setIcon(CommonIcons.lightSearchIcon, CommonIcons.lightCloseFillIcon);
    }

    /**
     * Light schemes, meaning a non-null read-only colour, get the default search and clear icons.
     */
    public static void lightIconUpdate(SearchMainPanel searchMainPanel) {
        SearchBar searchBar = searchMainPanel.getSearchField();
        searchBar.setIcon(CommonIcons.searchIcon, CommonIcons.closeFillIcon);
    }
}
