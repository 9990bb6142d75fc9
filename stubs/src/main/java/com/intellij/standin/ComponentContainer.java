// Stand-in for the IDE platform (IntelliJ Platform API): the host's service container (application or project).
package com.intellij.standin;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;
import org.w3c.dom.Element;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Services of one level ("application" or "project"), created once on first use from the descriptors'
 * applicationService / projectService entries or a light @Service class; the listeners plugin.xml declares for
 * the level; persistent state components loaded from and saved to a folder of the config path.
 */
public abstract class ComponentContainer extends UserDataHolderBase implements ComponentManager {
    private static final Logger LOG = Logger.getInstance(ComponentContainer.class);

    protected final PluginXml plugins;
    protected final MessageBusImpl bus;
    private final String level;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, List<Object>> listeners = new HashMap<>();
    private final List<PersistentStateComponent<?>> stateComponents = new ArrayList<>();
    private volatile boolean disposed;

    protected ComponentContainer(PluginXml plugins, String level, MessageBusImpl parentBus) {
        this.plugins = plugins;
        this.level = level;
        this.bus = new MessageBusImpl(parentBus, this::declaredListeners);
    }

    /** The objects a constructor of this level's classes may take (the project, ...). */
    protected abstract Object[] injectables();

    /** The folder under the config path where this level's states are saved. */
    protected abstract Path stateFolder();

    @Override
    public MessageBus getMessageBus() {
        return bus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        synchronized (services) {
            if (services.containsKey(serviceClass)) return (T) services.get(serviceClass);
        }
        String impl = registeredImplementation(serviceClass);
        if (impl == null) {
            LOG.debug("no " + level + " service " + serviceClass.getName());
            return null;
        }
        synchronized (services) {
            if (services.containsKey(serviceClass)) return (T) services.get(serviceClass);
            T service = (T) create(load(impl));
            services.put(serviceClass, service);
            return service;
        }
    }

    @Override
    public <T> T getComponent(Class<T> componentClass) {
        return getService(componentClass);
    }

    private String registeredImplementation(Class<?> serviceClass) {
        String name = serviceClass.getName();
        for (PluginXml.Extension e : plugins.extensions("com.intellij." + level + "Service")) {
            String itf = e.attr("serviceInterface");
            String impl = e.attr("serviceImplementation");
            if (name.equals(itf) || itf == null && name.equals(impl)) return impl;
        }
        for (Element c : components()) {
            String itf = PluginXml.text(c, "interface-class", null);
            String impl = PluginXml.text(c, "implementation-class", null);
            if (name.equals(itf) || itf == null && name.equals(impl)) return impl;
        }
        Service light = serviceClass.getAnnotation(Service.class);
        if (light != null) {
            boolean project = Arrays.asList(light.value()).contains(Service.Level.PROJECT);
            if (project == level.equals("project")) return name;
        }
        return null;
    }

    /** The component elements of this level (application-components / project-components). */
    protected List<Element> components() {
        List<Element> list = new ArrayList<>();
        for (Element section : plugins.sections(level + "-components")) list.addAll(PluginXml.children(section, "component"));
        return list;
    }

    private List<Object> declaredListeners(Topic<?> topic) {
        String name = topic.getListenerClass().getName();
        synchronized (listeners) {
            List<Object> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<>();
                for (Element section : plugins.sections(level + "Listeners")) {
                    for (Element l : PluginXml.children(section, "listener")) {
                        if (!name.equals(l.getAttribute("topic"))) continue;
                        try {
                            list.add(create(load(l.getAttribute("class"))));
                        } catch (RuntimeException e) {
                            LOG.error("cannot create the listener " + l.getAttribute("class"), e);
                        }
                    }
                }
                listeners.put(name, list);
            }
            return list;
        }
    }

    public static Class<?> load(String className) {
        try {
            return Class.forName(className.trim(), true, ComponentContainer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("class not found: " + className, e);
        }
    }

    /**
     * Creates an instance with the constructor whose parameters this level can supply, the most first; a Kotlin
     * object gives its INSTANCE. A persistent state component gets its saved state; a Disposable is disposed with
     * the level.
     */
    public Object create(Class<?> cl) {
        Object instance = instantiate(cl, injectables());
        if (instance instanceof PersistentStateComponent) loadState((PersistentStateComponent<?>) instance);
        if (instance instanceof Disposable && instance != this) Disposer.register(this, (Disposable) instance);
        return instance;
    }

    public static Object instantiate(Class<?> cl, Object... available) {
        try {
            try {
                Field f = cl.getDeclaredField("INSTANCE");
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cl) return f.get(null);
            } catch (NoSuchFieldException ignored) {
            }
            Constructor<?>[] ctors = cl.getDeclaredConstructors();
            Arrays.sort(ctors, Comparator.comparingInt(c -> -c.getParameterCount()));
            for (Constructor<?> c : ctors) {
                Object[] args = new Object[c.getParameterCount()];
                boolean ok = true;
                for (int i = 0; i < args.length && ok; i++) {
                    ok = false;
                    for (Object a : available) {
                        if (c.getParameterTypes()[i].isInstance(a)) {
                            args[i] = a;
                            ok = true;
                            break;
                        }
                    }
                }
                if (ok) {
                    c.setAccessible(true);
                    return c.newInstance(args);
                }
            }
            throw new IllegalStateException("no constructor of " + cl.getName() + " takes " + Arrays.toString(available));
        } catch (RuntimeException e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("cannot create " + cl.getName(), e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + cl.getName(), e);
        }
    }

    // ---- persistent state: one JSON file per storage name, one entry per component name ----

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls()
            .setExclusionStrategies(new ExclusionStrategy() {
                /** Saved like a bean: public fields and the fields with a public getter and setter. */
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    try {
                        Field field = f.getDeclaringClass().getDeclaredField(f.getName());
                        return !Modifier.isPublic(field.getModifiers()) && !hasProperty(f.getDeclaringClass(), field);
                    } catch (NoSuchFieldException e) {
                        return true;
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();

    private static boolean hasProperty(Class<?> cl, Field field) {
        String n = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
        // Lombok names a boolean field isX's accessors isX() and setX()
        String bare = field.getType() == boolean.class && n.matches("Is[A-Z].*") ? n.substring(2) : n;
        boolean getter = false, setter = false;
        for (Method m : cl.getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equals("get" + n) || m.getName().equals("is" + n) || m.getName().equals("is" + bare))) getter = true;
            if (m.getParameterCount() == 1 && (m.getName().equals("set" + n) || m.getName().equals("set" + bare))) setter = true;
        }
        return getter && setter;
    }

    private static State stateOf(Object component) {
        return component.getClass().getAnnotation(State.class);
    }

    private Path storageFile(State state) {
        String file = "other.xml";
        for (Storage s : state.storages()) {
            file = !s.value().isEmpty() ? s.value() : !s.file().isEmpty() ? s.file() : file;
            break;
        }
        // Each storage goes to a JSON file, the storage name plus .json, written with Gson, unlike
        // the platform, which writes its component states as XML files.
        return stateFolder().resolve(file + ".json");
    }

    private static JsonObject read(Path file) {
        try {
            if (Files.isRegularFile(file)) return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            LOG.warn("cannot read " + file, e);
        }
        return new JsonObject();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadState(PersistentStateComponent component) {
        State state = stateOf(component);
        if (state != null) {
            JsonElement saved = read(storageFile(state)).get(state.name());
            Type type = stateType(component.getClass());
            if (type == null && component.getState() != null) type = component.getState().getClass();
            if (saved != null && type != null) {
                try {
                    component.loadState(GSON.fromJson(saved, type));
                } catch (Exception e) {
                    LOG.warn("cannot load the state of " + state.name(), e);
                }
            } else {
                component.noStateLoaded();
            }
        }
        component.initializeComponent();
        synchronized (stateComponents) {
            stateComponents.add(component);
        }
    }

    private static Type stateType(Class<?> cl) {
        for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(c.getGenericSuperclass());
            for (Type t : types) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == PersistentStateComponent.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
                }
            }
        }
        return null;
    }

    /** Writes the state of every persistent component created at this level. */
    public void saveStates() {
        Map<Path, Map<String, Object>> byFile = new LinkedHashMap<>();
        synchronized (stateComponents) {
            for (PersistentStateComponent<?> c : stateComponents) {
                State state = stateOf(c);
                if (state == null) continue;
                try {
                    Object value = c.getState();
                    if (value != null) byFile.computeIfAbsent(storageFile(state), f -> new LinkedHashMap<>()).put(state.name(), value);
                } catch (Exception e) {
                    LOG.warn("cannot get the state of " + state.name(), e);
                }
            }
        }
        for (Map.Entry<Path, Map<String, Object>> e : byFile.entrySet()) {
            try {
                JsonObject json = read(e.getKey());
                for (Map.Entry<String, Object> s : e.getValue().entrySet()) json.add(s.getKey(), GSON.toJsonTree(s.getValue()));
                Files.createDirectories(e.getKey().getParent());
                Files.writeString(e.getKey(), GSON.toJson(json), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                LOG.warn("cannot save " + e.getKey(), ex);
            }
        }
    }

    /** Saves the states, then disposes the services and this level. */
    public void close() {
        saveStates();
        disposed = true;
        Disposer.dispose(this);
    }

    @Override
    public void dispose() {
        disposed = true;
        bus.dispose();
    }
}
