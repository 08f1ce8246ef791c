/*
 * Walks an object graph depth-first by reflection and reports every visited value to the listeners
 * of the object event as a SettingsTreeNode, sending listener and reflection failures to the error
 * event. traverseObjectStructure announces each root and records its package. traverseObject then
 * reads each field, lets invokeObject announce it and set the descend flag, and recurses into the
 * value or into each element of a collection. Listeners can change that flag with
 * setTraverseFurther, because it is read only after they return. The treePath stack, shared by the
 * walk and by every node, holds the objects being descended into; it detects cycles by identity,
 * and each push is checked against its pop.
 */
package com.caltelix.xci.commons;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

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
     * Ancestors of the value being visited, from the root down; pushes and pops happen only around
     * descents, so the stack must be balanced again when each descent ends.
     */
    private final Stack<Object> treePath = new Stack<>();
    /**
     * Created on the first call and never cleared, so packages of roots from earlier calls still
     * decide what later walks descend into.
     */
    private Set<Package> rootPackages;

    /**
     * Non-static, so getPath and getLevel read the enclosing traverser's stack at the moment they
     * are called rather than a copy taken when the node was built.
     */
    public class SettingsTreeNode {
        private final String displayName;
        private final Object parent;
        private final Field field;
        private final Object value;
        /**
         * Set by invokeObject before the listeners run; a listener may overwrite it, and the
         * walker reads the final value to decide whether to descend.
         */
        private boolean isTraverseFurther = false;

        private SettingsTreeNode(Object parent, Field field, Object value) {
            this.parent = parent;
            this.field = field;
            this.value = value;
            this.displayName = null;
        }

        private SettingsTreeNode(Object parent, Field field, Object value, String name) {
            this.parent = parent;
            this.field = field;
            this.value = value;
            this.displayName = name;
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
            // The live stack: for a field node it holds the parent chain without the value, while
            // a collection element is already on top when listeners see it.
            return treePath;
        }

        public int getLevel() {
            // Example: a field of a root is announced with only the root on the stack, so its
            // level is 1.
            return treePath.size();
        }

        public boolean isTraverseFurther() {
            return isTraverseFurther;
        }

        public void setTraverseFurther(boolean traverseFurther) {
            this.isTraverseFurther = traverseFurther;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * A listener that throws makes invoke raise Event.ListenerInvocationException, which ends the
     * walk of the current object and is reported through error.
     */
    public Event<SettingsTreeNode> object = Event.create();
    public Event<Throwable> error = Event.create();

    /**
     * Each input becomes a root: its package is added to the set of packages whose objects get
     * descended into, then it is announced with no field and walked. Each root is popped from
     * treePath after its walk.
     */
    public void traverseObjectStructure(Object... input) {
        if (rootPackages == null) {
            rootPackages = new HashSet<>();
        }

        // A null root still gets a node, named "" because it has neither field nor class, and
        // traverseObject ignores it.
        for (Object p : input) {
            if (p != null) {
                rootPackages.add(p.getClass().getPackage());
            }

            try {
                Class<?> clazz = p != null ? p.getClass() : null;
                // The root node is fired directly, not through invokeObject, so its descend flag
                // stays false and is never consulted: a root is always walked.
                SettingsTreeNode node = new SettingsTreeNode(p, null, p, getNameFromXMLAnnotation(null, clazz));
                ((Event.Invoker) object).invoke(node);
                // Pushing the root means that a field pointing back to it is caught as a cycle.
                treePath.push(p);
                try {
                    traverseObject(p);
                } finally {
                    treePath.pop();
                }
            } catch (Event.ListenerInvocationException e) {
                // Only a failing listener on the root node itself reaches here, because
                // traverseObject catches its own failures; the cause is reported and the loop goes
                // on with the next input.
                LOG.warn("could not traverse object structure '" + input + "'", e.getCause());
                ((Event.Invoker) error).invokeSilent(e.getCause());
            }
        }
    }

    /**
     * Collects declared fields of the class and of its superclasses only while they lie in a
     * package starting with com.caltelix.xci.settings; the first superclass outside it ends the
     * walk, so inherited fields above that point are skipped.
     */
    private List<Field> getAllFieldsOfSettingClass(Class<?> nextClass) {
        List<Field> result = new ArrayList<>();
        // The starting class's own fields are always taken, whatever its package; the prefix test
        // applies only to superclasses. Example: a settings class extending Object yields just its
        // own fields, since java.lang stops the loop.
        Collections.addAll(result, nextClass.getDeclaredFields());

        nextClass = nextClass.getSuperclass();

        while (nextClass != null) {
            Package p = nextClass.getPackage();

            if (p != null && p.getName().startsWith("com.caltelix.xci.settings")) {
                Collections.addAll(result, nextClass.getDeclaredFields());
                nextClass = nextClass.getSuperclass();
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * For each non-synthetic field of p, reads the value, announces it, then descends when the
     * flag is still set and the value is not already an ancestor. An exception stops the remaining
     * fields of p only, because each recursive call catches and reports its own failures and its
     * caller carries on with the next field.
     */
    private void traverseObject(Object p) {
        if (p != null) {
            boolean isCollection;
            try {

                List<Field> fields = getAllFieldsOfSettingClass(p.getClass());

                for (Field field : fields) {
                    if (field.isSynthetic()) {
                        continue;
                    }

                    SettingsTreeNode objectTreeNode;
                    Object child;
                    try {
                        // Access is opened only for this read and closed in the finally even when
                        // a listener throws.
                        field.setAccessible(true);
                        child = field.get(p);
                        Class<?> clazz = child != null ? child.getClass() : null;
                        objectTreeNode = new SettingsTreeNode(p, field, child, getNameFromXMLAnnotation(field, clazz));
                        isCollection = invokeObject(objectTreeNode);
                    } finally {
                        field.setAccessible(false);
                    }

                    if (child != null && objectTreeNode.isTraverseFurther()) {
                        boolean isInPath = false;

                        // Compared by identity, so an equal but distinct object is walked again;
                        // only a real reference back to an ancestor is skipped. Example: an object
                        // holding itself in a field is announced once more but not re-entered.
                        for (Object o : treePath) {
                            if (child == o) {
                                isInPath = true;
                                break;
                            }
                        }

                        if (!isInPath) {
                            try {
                                treePath.push(child);

                                if (isCollection) {
                                    // The elements are copied to an array first, so the loop runs
                                    // over a fixed snapshot of the collection.
                                    Object[] localClassNames = ((Collection<?>) child).toArray();

                                    for (int i = 0; i < localClassNames.length; i++) {
                                        Object nextJabxClass = localClassNames[i];
                                        try {
                                            SettingsTreeNode o = null;

                                            // A JAXBElement element is unwrapped and named by the
                                            // local part of its QName, e.g. an element named
                                            // {ns}limit gives "limit"; its node keeps p and the
                                            // collection field as parent and field.
                                            if (nextJabxClass instanceof JAXBElement) {
                                                JAXBElement<?> jaxbElement = (JAXBElement<?>) nextJabxClass;
                                                nextJabxClass = jaxbElement.getValue();
                                                String name = jaxbElement.getName().getLocalPart();
                                                o = new SettingsTreeNode(p, field, nextJabxClass, name);
                                            } else {
                                                Class<?> clazz = nextJabxClass != null ? nextJabxClass.getClass() : null;
                                                o = new SettingsTreeNode(p, field, nextJabxClass, getNameFromXMLAnnotation(field, clazz));
                                            }

                                            // Each element is on the stack while listeners see it
                                            // and while its own fields are walked, so a field
                                            // pointing back at the element counts as a cycle.
                                            treePath.push(nextJabxClass);
                                            invokeObject(o);

                                            if (o.isTraverseFurther()) {
                                                traverseObject(nextJabxClass);
                                            }

                                        } finally {
                                            // A mismatch means the stack was left unbalanced
                                            // further down; the exception is caught at the end of
                                            // this method and reported through error.
                                            Object o = treePath.pop();
                                            if (o != nextJabxClass) {
                                                throw new IllegalArgumentException("got path element '" + o + "' but expected '" + nextJabxClass + "'");
                                            }
                                        }
                                    }
                                } else {
                                    traverseObject(child);
                                }
                            } finally {
                                Object o = treePath.pop();

                                if (o != child) {
                                    throw new IllegalArgumentException("got list path element '" + o + "' but expected '" + child + "'");
                                }
                            }
                        } else {
                            // The node was already announced by invokeObject; only the descent is
                            // skipped.
                            LOG.info("circular object references detected, skipping '" + child + "' on '" + field + "'");
                        }
                    }
                }
            } catch (Event.ListenerInvocationException e) {
                LOG.warn("could not traverse object structure '" + p + "'", e.getCause());
                ((Event.Invoker) error).invokeSilent(e.getCause());
            } catch (IllegalArgumentException | IllegalAccessException | SecurityException e) {
                // Reflection failures and the path checks above are reported with the exception
                // itself, listener failures with their cause.
                LOG.warn("could not traverse object structure '" + p + "'", e);
                ((Event.Invoker) error).invokeSilent(e);
            }
        }
    }

    /**
     * Sets the descend flag, fires the event and returns whether the value is a Collection, so
     * traverseObject walks elements instead of fields. Example: an enum constant is not descended
     * into; an ArrayList is, and true is returned; an object whose class shares a root's package
     * is descended into with false returned; a String is not, unless a root was itself from
     * java.lang.
     */
    private boolean invokeObject(SettingsTreeNode objectTreeNode) throws Event.ListenerInvocationException {
        Object obj = objectTreeNode.get();
        boolean isCollection = false;

        // The wrapper is looked through only for this decision; the node still carries the
        // JAXBElement as its value.
        if (obj != null && JAXBElement.class.isAssignableFrom(obj.getClass())) {
            obj = ((JAXBElement<?>) obj).getValue();
        }

        if (obj != null) {
            Class<?> c = obj.getClass();
            isCollection = Collection.class.isAssignableFrom(c);
            // Enums are excluded even when declared in a root's package, so their constants'
            // fields are never walked.
            objectTreeNode.setTraverseFurther(!obj.getClass().isEnum() && (isCollection || rootPackages.contains(c.getPackage())));
        }

        ((Event.Invoker) object).invoke(objectTreeNode);
        return isCollection;
    }

    private String getNameFromXMLAnnotation(Field field, Class<?> clazz) {
        String name = "";

        if (field != null) {
            name = field.getName();
        }

        XmlElement xmlElementAnno = null;
        XmlAttribute xmlAttributeAnno = null;

        if (field != null) {
            xmlElementAnno = field.getAnnotation(XmlElement.class);
            xmlAttributeAnno = field.getAnnotation(XmlAttribute.class);

        }

        // The annotation name is used only when a name was given; the JAXB default marker keeps
        // the field name.
        if (xmlElementAnno != null) {
            if (!"##default".equals(xmlElementAnno.name())) {
                name = xmlElementAnno.name();
            }
        } else if (xmlAttributeAnno != null) {
            if (!"##default".equals(xmlAttributeAnno.name())) {
                name = xmlAttributeAnno.name();
            }
        } else {
            if (clazz != null) {
                XmlType annotation = clazz.getAnnotation(XmlType.class);
                if (annotation != null) {
                    String tmpName = annotation.name();
                    if (StringUtil.isNullOrEmpty(tmpName)) {
                        XmlRootElement xmlRootElement = clazz.getAnnotation(XmlRootElement.class);
                        if (xmlRootElement != null) {
                            tmpName = xmlRootElement.name();
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(tmpName)) {
                        name = tmpName;
                    }
                }
            }
        }
        return name;
    }

}
