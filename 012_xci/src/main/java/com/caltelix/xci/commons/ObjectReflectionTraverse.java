/*
 * Walks an object graph by reflection from one or more roots and reports each visited value to
 * listeners of the object event as an Obj holding parent, field and value. The walk follows
 * fields, including those of superclasses in the settings package, and the elements of
 * collections. By default it descends only into values whose package matches a root's package, and
 * listeners can change that per value. A shared stack holds the current path, which is used for
 * cycle detection and for each Obj's depth. ListenerInvocationExceptions and reflection exceptions
 * are logged and passed to the error event instead of propagating.
 */
package com.caltelix.xci.commons;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectReflectionTraverse {

    private static final Logger LOG = LogManager.getLogger(ObjectReflectionTraverse.class);

    /**
     * Inner class, so every Obj reads the traverser's single path stack. getPath and getLevel
     * reflect the position at the time they are called, not when the Obj was created.
     */
    public class Obj {
        private final Object parent;
        private final Field field;
        private final Object value;
        private boolean isTraverseFurther = false;

        private Obj(Object parent, Field field, Object value) {
            this.parent = parent;
            this.field = field;
            this.value = value;
        }

        public Object getParent() {
            return parent;
        }

        public Field getField() {
            return field;
        }

        public Object get() {
            return value;
        }

        public Stack<Object> getPath() {
            return treePath;
        }

        public int getLevel() {
            return treePath.size();
        }

        public boolean isTraverseFurther() {
            return isTraverseFurther;
        }

        /**
         * Listeners can set this flag during the object event to force or stop descent.
         * invokeObject computes the default before firing the event, and traverseObject reads the
         * flag afterwards.
         */
        public void setTraverseFurther(boolean value) {
            this.isTraverseFurther = value;
        }
    }

    private final Stack<Object> treePath = new Stack<>();
    /**
     * Gains the package of each root passed to any traverseObjectStructure call on this instance
     * and is never cleared.
     */
    private Set<Package> rootPackages;

    public Event<Obj> object = Event.create();
    public Event<Throwable> error = Event.create();

    public void traverseObjectStructure(final Object... rootObjects) {
        if (rootPackages == null) {
            rootPackages = new HashSet<>();
        }

        for (Object rootObject : rootObjects) {
            if (rootObject != null) {
                rootPackages.add(rootObject.getClass().getPackage());
            }

            try {
                // The root is reported with itself as parent and no field, before it is pushed, so
                // its level is 0. It is descended into whatever its flag says.
                Obj root = new Obj(rootObject, null, rootObject);
                ((Event.Invoker) object).invoke(root);

                treePath.push(rootObject);
                try {
                    traverseObject(rootObject);
                } finally {
                    treePath.pop();
                }

            } catch (Event.ListenerInvocationException e) {
                LOG.warn("could not traverse object structure '" + rootObjects + "'", e.getCause());
                ((Event.Invoker) error).invokeSilent(e.getCause());
            }
        }
    }

    /**
     * Always includes the class's own declared fields, then adds superclass fields only while each
     * superclass's package name starts with com.caltelix.xci.settings. The first superclass
     * outside that package, or one with no package, ends the walk.
     */
    private List<Field> getAllFieldsOfSettingClass(final Class<?> settingsClassType) {
        final List<Field> resultList = new ArrayList<>();
        Collections.addAll(resultList, settingsClassType.getDeclaredFields());

        Class<?> superClass = settingsClassType.getSuperclass();

        while (superClass != null) {
            final Package pkg = superClass.getPackage();
            if (pkg == null || !pkg.getName().startsWith("com.caltelix.xci.settings")) {
                // leave the loop with break if no settings class is found anymore
                break;
            }

            Collections.addAll(resultList, superClass.getDeclaredFields());
            superClass = superClass.getSuperclass();
        }

        return resultList;
    }

    @SuppressWarnings("unchecked")
    private void traverseObject(final Object object) {
        if (object == null) {
            return;
        }

        final Class<? extends Object> theObjectClass = object.getClass();

        try {
            for (Field field : getAllFieldsOfSettingClass(theObjectClass)) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped.
                if (field.isSynthetic()) {
                    continue;
                }

                boolean isCollection = false;
                Object childObject = null;
                try {
                    field.setAccessible(true);
                    childObject = field.get(object);

                    final Obj childObjectInfo = new Obj(object, field, childObject);
                    isCollection = invokeObject(childObjectInfo);

                    if (childObject == null || !childObjectInfo.isTraverseFurther()) {
                        continue;
                    }

                    // The cycle check compares by identity against the current path only, so an
                    // object reached along two separate branches is visited twice.
                    boolean isCircular = false;
                    for (final Object obj : treePath) {
                        if (childObject == obj) {
                            isCircular = true;
                            break;
                        }
                    }
                    if (isCircular) {
                        LOG.info("circular object references detected, skipping '" + childObject + "' on '" + field + "'");
                        continue;
                    }

                    try {
                        treePath.push(childObject);

                        // Each collection element is reported with the collection as parent and a
                        // null field. For a list field on the root, the path holds the root, the
                        // list and the element, so the element's level is 3.
                        if (isCollection) {
                            final Object[] childObjects = ((Collection<?>) childObject).toArray();
                            for (int i = 0; i < childObjects.length; i++) {
                                try {
                                    treePath.push(childObjects[i]);

                                    final Obj info = new Obj(childObject, null, childObjects[i]);
                                    invokeObject(info);
                                    if (info.isTraverseFurther()) {
                                        traverseObject(childObjects[i]);
                                    }

                                } finally {
                                    final Object popped = treePath.pop();
                                    // A mismatch means the path stack lost its order. This
                                    // method's own catch handles the exception, logs it and
                                    // abandons the remaining fields of this object.
                                    if (popped != childObjects[i]) {
                                        throw new IllegalArgumentException("got path element '" + popped + "' but expected '" + childObjects[i] + "'");
                                    }
                                }
                            }

                        } else {
                            traverseObject(childObject);
                        }

                    } finally {
                        final Object popped = treePath.pop();
                        if (popped != childObject) {
                            throw new IllegalArgumentException("got list path element '" + popped + "' but expected '" + childObject + "'");
                        }
                    }

                } finally {
                    // Access is switched back off after every field, even when reading the field
                    // or a listener fails.
                    field.setAccessible(false);
                }
            }

        } catch (final Event.ListenerInvocationException e) {
            LOG.warn("could not traverse object structure '" + object + "'", e.getCause());
            ((Event.Invoker) error).invokeSilent(e.getCause());

        } catch (final IllegalArgumentException | IllegalAccessException | SecurityException e) {
            LOG.warn("could not traverse object structure '" + object + "'", e);
            ((Event.Invoker) error).invokeSilent(e);
        }
    }

    /**
     * Sets the default descent flag to true for non-enum values that are collections or whose
     * class is in a root package, and leaves it false for null values. Then it fires the object
     * event and returns whether the value is a Collection, so the caller knows to iterate it.
     */
    private boolean invokeObject(final Obj childObjectInfo) throws Event.ListenerInvocationException {
        boolean isCollection = false;

        final Object value = childObjectInfo.get();
        if (value != null) {
            final Class<?> valueClass = value.getClass();
            isCollection = Collection.class.isAssignableFrom(valueClass);
            childObjectInfo.setTraverseFurther(!value.getClass().isEnum() && (isCollection || rootPackages.contains(valueClass.getPackage())));
        }

        ((Event.Invoker) object).invoke(childObjectInfo);
        return isCollection;
    }
}
