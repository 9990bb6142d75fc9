/*
 * Wraps reflection for IDE classes that may be absent or changed, so most lookups and calls give
 * null instead of throwing, and failed calls and creations log at debug level. Class names resolve
 * to classes without running their initializers. Methods are found declared-first up the
 * superclass chain with a public fallback, and callMethod and the callStaticMethod overloads hand
 * them to invoke. Field reads walk the same chain, but getField alone throws when no field is
 * found. The logger is the only shared state.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Calls into IDE classes that may not exist in every IDE or version: each failure is logged and
 * gives null.
 */
public class ReflectUtil {

    private static final Logger LOG = Logger.getInstance(ReflectUtil.class);

    private ReflectUtil() {
    }

    public static Class<?> classForNameQuietly(String className) {
        // Resolves through the class loader that loaded ReflectUtil itself.
        return classForNameQuietly(className, ReflectUtil.class.getClassLoader());
    }

    public static Class<?> classForNameQuietly(String className, ClassLoader classLoader) {
        try {
            // Passing false skips static initializers. LinkageError is caught as well, so a class
            // whose dependencies fail to load also gives null.
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * The method by name and parameter types, public or declared in the class or a superclass.
     */
    public static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        // getDeclaredMethod sees private members but not inherited ones, hence the climb.
        // setAccessible can throw a RuntimeException for closed modules, and the search then moves
        // up.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | RuntimeException e) {
                // look further up
            }
        }
        try {
            // The fallback finds public methods declared only on interfaces, such as default
            // methods, which the superclass climb never visits.
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object callMethod(Object target, String name, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return null;
        }
        // The lookup uses the target's runtime class, not any declared type.
        Method method = getMethod(target.getClass(), name, parameterTypes);
        return invoke(method, target, args);
    }

    /**
     * Calls a static method of a class loaded by the class loader; null when the class is missing.
     */
    public static Object callStaticMethod(ClassLoader classLoader, String className, String name,
                                          Class<?>[] parameterTypes, Object... args) {
        return callStaticMethod(classForNameQuietly(className, classLoader), name, parameterTypes, args);
    }

    public static Object callStaticMethod(Class<?> type, String name) {
        return callStaticMethod(type, name, new Class<?>[0]);
    }

    public static Object callStaticMethod(Class<?> type, String name, Class<?>[] parameterTypes, Object... args) {
        if (type == null) {
            return null;
        }
        // The target is null because static methods take none; an instance method found here
        // throws NullPointerException, which invoke turns into null.
        return invoke(getMethod(type, name, parameterTypes), null, args);
    }

    /**
     * Calls an interface's default method on the target.
     */
    public static Object invokeDefaultMethod(Object target, Class<?> interfaceType, String name,
                                             Class<?>[] parameterTypes, Object... args) {
        if (target == null || interfaceType == null) {
            return null;
        }
        try {
            Method method = interfaceType.getMethod(name, parameterTypes);
            // unreflectSpecial bound to the target runs the interface's own body even when the
            // target's class overrides it. Throwable is caught, so errors thrown by the method
            // itself give null too.
            return MethodHandles.privateLookupIn(interfaceType, MethodHandles.lookup())
                    .unreflectSpecial(method, interfaceType).bindTo(target).invokeWithArguments(args);
        } catch (Throwable e) {
            LOG.debug("cannot call " + interfaceType.getName() + "." + name + ": " + e);
            return null;
        }
    }

    private static Object invoke(Method method, Object target, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // An exception thrown by the callee arrives as InvocationTargetException and also
            // gives null. So null can mean missing, failed, void or a real null result.
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.debug("cannot call " + method + ": " + e);
            return null;
        }
    }

    /**
     * The value of a field of the object, private or inherited.
     */
    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        // A null target gives null, but unlike the other readers an absent field throws
        // NoSuchFieldException, and IllegalAccessException passes to the caller.
        if (target == null) {
            return null;
        }
        for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object getStaticField(Class<?> type, String name) {
        // Reads with a null target, as static fields take none.
        return type == null ? null : fieldValue(type, null, name);
    }

    public static Object callStaticField(Class<?> type, String name) {
        // Same as getStaticField.
        return getStaticField(type, name);
    }

    private static Object fieldValue(Class<?> type, Object target, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Any other failure, such as reading an instance field with a null target, ends
                // the search with null instead of trying superclasses.
                LOG.debug("cannot read " + name + ": " + e);
                return null;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getEnumValue(Class<?> enumType, String name) {
        if (enumType == null || !enumType.isEnum()) {
            return null;
        }
        try {
            // The raw Class cast satisfies Enum.valueOf's bound; an unknown constant name throws
            // IllegalArgumentException and gives null.
            return Enum.valueOf((Class) enumType, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Object instanceClass(Class<?> type, Class<?>[] parameterTypes, Object... args) {
        if (type == null) {
            return null;
        }
        try {
            // getDeclaredConstructor also finds private constructors; an exception thrown inside
            // the constructor is logged and gives null.
            Constructor<?> constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.debug("cannot create " + type.getName() + ": " + e);
            return null;
        }
    }

    /**
     * The names of the classes that can be loaded here, in the set's order.
     */
    public static Set<String> classSetToNames(Collection<String> classNames) {
        // LinkedHashSet keeps the input order and drops duplicates; names come from getName of
        // each loaded class.
        Set<String> names = new LinkedHashSet<>();
        for (Class<?> type : classNameSetToClasses(classNames)) {
            names.add(type.getName());
        }
        return names;
    }

    public static List<Class<?>> classNameSetToClasses(Collection<String> classNames) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames) {
            // Names that cannot be loaded are skipped without a log entry, and duplicate names
            // stay in the list.
            Class<?> type = classForNameQuietly(name);
            if (type != null) {
                classes.add(type);
            }
        }
        return classes;
    }
}
