// Stand-in for the IDE platform (IntelliJ Platform API): the host's actions, from plugin.xml.
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionPromoter;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Anchor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import org.w3c.dom.Element;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Actions and groups by id, created on first use from the descriptors' actions sections: an action's class,
 * text, description, icon and keyboard shortcuts; a group's children (actions, references, separators) and
 * the actions that add themselves to it. A group that only add-to-group names is an empty group.
 */
public final class ActionManagerImpl extends ActionManager {
    private static final Logger LOG = Logger.getInstance(ActionManagerImpl.class);

    private final Map<String, Element> declared = new LinkedHashMap<>();
    private final Map<String, String> bundles = new HashMap<>();
    private final Map<String, AnAction> actions = new HashMap<>();
    private final Map<AnAction, String> ids = new HashMap<>();

    public ActionManagerImpl() {
        for (PluginXml.Descriptor d : ApplicationImpl.start().plugins().descriptors) {
            String bundle = PluginXml.text(d.root, "resource-bundle", null);
            for (Element section : PluginXml.children(d.root, "actions")) {
                String b = PluginXml.attr(section, "resource-bundle");
                collect(section, b != null ? b : bundle);
            }
        }
    }

    private void collect(Element parent, String bundle) {
        for (Element e : PluginXml.children(parent, null)) {
            if (e.getTagName().equals("action") || e.getTagName().equals("group")) {
                String id = PluginXml.attr(e, "id");
                if (id == null) id = PluginXml.attr(e, "class");
                if (id != null) {
                    declared.put(id, e);
                    if (bundle != null) bundles.put(id, bundle);
                }
                if (e.getTagName().equals("group")) collect(e, bundle);
                for (Element add : PluginXml.children(e, "add-to-group")) {
                    String groupId = add.getAttribute("group-id");
                    // A group known only from add-to-group becomes an empty group here, where the
                    // IDE reports the group as not found and adds nothing.
                    if (!declared.containsKey(groupId)) declared.put(groupId, null);
                }
            }
        }
    }

    /** The ids of the actions and groups that the descriptors declare. */
    public List<String> getActionIds() {
        List<String> list = new ArrayList<>();
        synchronized (declared) {
            for (Map.Entry<String, Element> e : declared.entrySet()) if (e.getValue() != null) list.add(e.getKey());
        }
        return list;
    }

    @Override
    public AnAction getAction(String id) {
        if (id == null) return null;
        synchronized (actions) {
            AnAction action = actions.get(id);
            if (action != null || !declared.containsKey(id)) return action;
            Element e = declared.get(id);
            try {
                action = e == null ? new DefaultActionGroup() : create(id, e);
            } catch (RuntimeException ex) {
                LOG.error("cannot create the action " + id, ex);
                return null;
            }
            actions.put(id, action);
            ids.put(action, id);
            if (action instanceof DefaultActionGroup) fill((DefaultActionGroup) action, id, e);
            return action;
        }
    }

    private AnAction create(String id, Element e) {
        boolean group = e.getTagName().equals("group");
        String cls = PluginXml.attr(e, "class");
        AnAction action = cls != null ? (AnAction) ComponentContainer.instantiate(ComponentContainer.load(cls))
                : group ? new DefaultActionGroup() : null;
        if (action == null) throw new IllegalStateException("no class for the action " + id);
        Presentation p = action.getTemplatePresentation();
        String text = text(id, e, "text", group ? "group" : "action");
        if (text != null) p.setText(text);
        String description = text(id, e, "description", group ? "group" : "action");
        if (description != null) p.setDescription(description);
        if (e.hasAttribute("icon")) p.setIcon(HostIcons.resolve(e.getAttribute("icon")));
        // Group attributes other than popup, such as compact, are ignored, so a compact group here
        // still shows its disabled children.
        if (group && action instanceof ActionGroup && e.hasAttribute("popup")) ((ActionGroup) action).setPopup(Boolean.parseBoolean(e.getAttribute("popup")));
        List<Shortcut> shortcuts = new ArrayList<>();
        // Each keyboard-shortcut applies whatever its keymap attribute, unlike the IDE, which puts
        // it only in the named keymap; use-shortcut-of is not read either.
        for (Element k : PluginXml.children(e, "keyboard-shortcut")) {
            KeyStroke first = KeyStroke.getKeyStroke(k.getAttribute("first-keystroke").replace("control", "ctrl"));
            KeyStroke second = k.hasAttribute("second-keystroke") ? KeyStroke.getKeyStroke(k.getAttribute("second-keystroke")) : null;
            if (first != null) shortcuts.add(new KeyboardShortcut(first, second));
        }
        if (!shortcuts.isEmpty()) action.setShortcutSet(new CustomShortcutSet(shortcuts.toArray(new Shortcut[0])));
        if (action instanceof EditorAction) wrapHandler(id, (EditorAction) action);
        return action;
    }

    /** The editorActionHandlers registered for the action, in order, each wrapping the handler it replaces. */
    private static void wrapHandler(String id, EditorAction action) {
        for (PluginXml.Extension x : ApplicationImpl.start().plugins().extensions("com.intellij.editorActionHandler")) {
            if (!id.equals(x.attr("action"))) continue;
            try {
                action.setupHandler((EditorActionHandler) ComponentContainer.instantiate(ComponentContainer.load(ApplicationImpl.implementation(x)), action.getHandler()));
            } catch (RuntimeException ex) {
                LOG.error("cannot create the handler of " + id + " of " + x.owner.id, ex);
            }
        }
    }

    private String text(String id, Element e, String attribute, String kind) {
        if (e.hasAttribute(attribute)) return e.getAttribute(attribute);
        String bundle = bundles.get(id);
        if (bundle == null) return null;
        try {
            return ResourceBundle.getBundle(bundle, java.util.Locale.getDefault(), ActionManagerImpl.class.getClassLoader())
                    .getString(kind + "." + id + "." + attribute);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /** A group's own children in order, then the actions that add themselves to it. */
    private void fill(DefaultActionGroup group, String groupId, Element e) {
        if (e != null && e.getTagName().equals("group")) {
            for (Element child : PluginXml.children(e, null)) {
                switch (child.getTagName()) {
                    case "separator":
                        group.add(child.hasAttribute("text") ? new Separator(child.getAttribute("text")) : Separator.getInstance());
                        break;
                    case "reference":
                        String ref = child.hasAttribute("ref") ? child.getAttribute("ref") : child.getAttribute("id");
                        AnAction r = getAction(ref);
                        if (r != null) group.add(r);
                        break;
                    case "action":
                    case "group":
                        String id = child.hasAttribute("id") ? child.getAttribute("id") : child.getAttribute("class");
                        AnAction a = getAction(id);
                        if (a != null) group.add(a);
                        break;
                    default:
                }
            }
        }
        for (Map.Entry<String, Element> d : new ArrayList<>(declared.entrySet())) {
            if (d.getValue() == null) continue;
            for (Element add : PluginXml.children(d.getValue(), "add-to-group")) {
                if (!groupId.equals(add.getAttribute("group-id"))) continue;
                AnAction a = getAction(d.getKey());
                if (a == null) continue;
                String anchor = add.getAttribute("anchor");
                Anchor an = anchor.isEmpty() ? Anchor.LAST : Anchor.valueOf(anchor.toUpperCase());
                group.add(a, new Constraints(an, PluginXml.attr(add, "relative-to-action")));
            }
        }
    }

    @Override
    public String getId(AnAction action) {
        synchronized (actions) {
            return ids.get(action);
        }
    }

    @Override
    public void registerAction(String actionId, AnAction action) {
        synchronized (actions) {
            actions.put(actionId, action);
            ids.put(action, actionId);
            declared.putIfAbsent(actionId, null);
        }
    }

    @Override
    public void unregisterAction(String actionId) {
        synchronized (actions) {
            AnAction a = actions.remove(actionId);
            if (a != null) ids.remove(a);
            declared.remove(actionId);
        }
    }

    @Override
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }

    @Override
    public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
        return new ActionPopupMenuImpl(place, group);
    }

    /**
     * The now flag is ignored: the action is updated and performed at once on the calling thread.
     */
    @Override
    public void tryToExecute(AnAction action, InputEvent inputEvent, JComponent contextComponent, String place, boolean now) {
        perform(action, DataManager.getInstance().getDataContext(contextComponent), place, inputEvent);
    }

    /**
     * A key press, as the IDE's keymap takes it: the actions bound to the keystroke on the component and its parents
     * (innermost first), then the actions whose keyboard shortcut it is; the promoters (actionPromoter) put theirs
     * first; the first that its update leaves enabled and visible is performed. False when none is.
     */
    public static boolean performShortcut(KeyStroke stroke, Component component, InputEvent inputEvent) {
        List<AnAction> actions = new ArrayList<>();
        for (Component c = component; c != null; c = c.getParent()) {
            Object bound = c instanceof JComponent ? ((JComponent) c).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke) : null;
            if (bound instanceof AnAction && !actions.contains(bound)) actions.add((AnAction) bound);
        }
        ActionManagerImpl manager = (ActionManagerImpl) getInstance();
        for (String id : manager.getActionIds()) {
            if (PluginXml.children(manager.declared.get(id), "keyboard-shortcut").isEmpty()) continue;
            AnAction a = manager.getAction(id);
            if (a == null || actions.contains(a)) continue;
            for (Shortcut s : a.getShortcutSet().getShortcuts()) {
                // Only the first keystroke is compared, so a two-keystroke shortcut fires on its
                // first key here, where the IDE waits for the second.
                if (s instanceof KeyboardShortcut && stroke.equals(((KeyboardShortcut) s).getFirstKeyStroke())) {
                    actions.add(a);
                    break;
                }
            }
        }
        DataContext context = DataManager.getInstance().getDataContext(component);
        for (Object p : ApplicationImpl.start().getExtensions("com.intellij.actionPromoter")) {
            List<AnAction> promoted = ((ActionPromoter) p).promote(new ArrayList<>(actions), context);
            if (promoted == null || promoted.isEmpty()) continue;
            actions.removeAll(promoted);
            actions.addAll(0, promoted);
        }
        for (AnAction a : actions) {
            if (perform(a, context, ActionPlaces.KEYBOARD_SHORTCUT, inputEvent)) return true;
        }
        return false;
    }

    /** A fresh event for the action: its template presentation copied, the context's data. */
    public static AnActionEvent event(AnAction action, DataContext context, String place, InputEvent inputEvent) {
        return new AnActionEvent(inputEvent, context, place, action.getTemplatePresentation().clone(), getInstance(),
                inputEvent == null ? 0 : inputEvent.getModifiersEx());
    }

    /**
     * Updates the action, and performs it when the update leaves it enabled and visible; tells AnActionListener. An
     * exception the action throws is logged as an error, as the IDE reports it, and the host goes on.
     */
    public static boolean perform(AnAction action, DataContext context, String place, InputEvent inputEvent) {
        AnActionEvent e = event(action, context, place, inputEvent);
        action.beforeActionPerformedUpdate(e);
        if (!e.getPresentation().isEnabled() || !e.getPresentation().isVisible()) {
            LOG.info("action " + getInstance().getId(action) + " is disabled or hidden here");
            return false;
        }
        AnActionListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(AnActionListener.TOPIC);
        publisher.beforeActionPerformed(action, context, e);
        try {
            action.actionPerformed(e);
        } catch (RuntimeException ex) {
            LOG.error("the action " + getInstance().getId(action) + " failed", ex);
        }
        publisher.afterActionPerformed(action, context, e);
        return true;
    }
}
