package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Scheduler settings, bound from XML by field access with child elements in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Scheduler", propOrder = {

})
public class Scheduler {

    // The field initializer covers a missing element and defaultValue covers an empty one; both
    // give 5. The unsignedInt range goes beyond int, which is why the type is Long.
    @XmlElement(name = "ThreadPoolSize", defaultValue = "5")
    @XmlSchemaType(name = "unsignedInt")
    protected Long threadPoolSize = Scheduler.DEFAULT_THREADPOOLSIZE;
    // The default is 60. The unit is not stated in the code, and no conversion is done here.
    @XmlElement(name = "StartupDelay", defaultValue = "60")
    @XmlSchemaType(name = "unsignedInt")
    protected Long startupDelay = Scheduler.DEFAULT_STARTUPDELAY;
    @XmlElement(name = "TaskList")
    protected TaskList taskList;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    // These constants initialize the fields above. Static initialization happens first, so the
    // fields never see null.
    public final static Long DEFAULT_THREADPOOLSIZE = 5L;
    public final static Long DEFAULT_STARTUPDELAY = 60L;
    public final static Boolean DEFAULT_ENABLED = false;


    /**
     * Gets the value of the threadPoolSize property.
     *
     * @return possible object is
     * {@link Long }
     */
    public Long getThreadPoolSize() {
        return threadPoolSize;
    }

    /**
     * Sets the value of the threadPoolSize property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setThreadPoolSize(Long value) {
        this.threadPoolSize = value;
    }

    /**
     * Gets the value of the startupDelay property.
     *
     * @return possible object is
     * {@link Long }
     */
    public Long getStartupDelay() {
        return startupDelay;
    }

    /**
     * Sets the value of the startupDelay property.
     *
     * @param value allowed object is
     *              {@link Long }
     */
    public void setStartupDelay(Long value) {
        this.startupDelay = value;
    }

    /**
     * Gets the value of the taskList property.
     *
     * @return possible object is
     * {@link TaskList }
     */
    public TaskList getTaskList() {
        return taskList;
    }

    /**
     * Sets the value of the taskList property.
     *
     * @param value allowed object is
     *              {@link TaskList }
     */
    public void setTaskList(TaskList value) {
        this.taskList = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isEnabled() {
        // A missing attribute leaves the scheduler disabled, which matches DEFAULT_ENABLED.
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "task"
    })
    public static class TaskList {

        // This stays null until the getter creates it or JAXB fills it.
        @XmlElement(name = "Task")
        protected List<Task> task;


        /**
         * Gets the value of the task property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the task property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getTask().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link Task }
         */
        public List<Task> getTask() {
            // The list is created lazily, so the getter never returns null, and changes made
            // through it stay in this object.
            if (task == null) {
                task = new ArrayList<>();
            }
            return this.task;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "taskSetting"
        })
        public static class Task {

            @XmlElement(name = "TaskSetting")
            protected List<TaskSetting> taskSetting;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "startTime")
            @XmlSchemaType(name = "time")
            protected XMLGregorianCalendar startTime;
            // Because this is a primitive long, a task built in code without setPeriod has period
            // 0. The required flag is checked only when a schema is used.
            @XmlAttribute(name = "period", required = true)
            protected long period;
            // This is a required attribute kept as a plain string. Nothing in this class resolves
            // or checks it.
            @XmlAttribute(name = "loadClass", required = true)
            protected String loadClass;
            @XmlAttribute(name = "name", required = true)
            protected String name;
            // This stays null when the attribute is absent. The getType method supplies FIXED_RATE
            // in that case.
            @XmlAttribute(name = "type")
            protected SchedulerType type;

            public final static Boolean DEFAULT_ENABLED = true;
            public final static SchedulerType DEFAULT_TYPE = SchedulerType.FIXED_RATE;


            /**
             * Gets the value of the taskSetting property.
             *
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the taskSetting property.
             *
             * <p>For example, to add a new item, do as follows:
             * <pre>
             *    getTaskSetting().add(newItem);
             * </pre>
             *
             *
             * <p>Objects of the following type(s) are allowed in the list
             * {@link TaskSetting }
             */
            public List<TaskSetting> getTaskSetting() {
                // Lazy creation, so callers never get null and can add settings directly to the
                // returned list.
                if (taskSetting == null) {
                    taskSetting = new ArrayList<>();
                }
                return this.taskSetting;
            }

            /**
             * Gets the value of the enabled property.
             *
             * @return possible object is
             * {@link Boolean }
             */
            public boolean isEnabled() {
                // Tasks default to enabled, unlike the scheduler itself, which defaults to
                // disabled.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             *
             * @param value allowed object is
             *              {@link Boolean }
             */
            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * Gets the value of the startTime property.
             *
             * @return possible object is
             * {@link XMLGregorianCalendar }
             */
            public XMLGregorianCalendar getStartTime() {
                return startTime;
            }

            /**
             * Sets the value of the startTime property.
             *
             * @param value allowed object is
             *              {@link XMLGregorianCalendar }
             */
            public void setStartTime(XMLGregorianCalendar value) {
                this.startTime = value;
            }

            /**
             * Gets the value of the period property.
             *
             */
            public long getPeriod() {
                return period;
            }

            /**
             * Sets the value of the period property.
             *
             */
            public void setPeriod(long value) {
                this.period = value;
            }

            /**
             * Gets the value of the loadClass property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getLoadClass() {
                return loadClass;
            }

            /**
             * Sets the value of the loadClass property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setLoadClass(String value) {
                this.loadClass = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return possible object is
             * {@link SchedulerType }
             */
            public SchedulerType getType() {
                // A missing type counts as FIXED_RATE. This getter never returns null, even after
                // setType(null).
                if (type == null) {
                    return SchedulerType.FIXED_RATE;
                } else {
                    return type;
                }
            }

            /**
             * Sets the value of the type property.
             *
             * @param value allowed object is
             *              {@link SchedulerType }
             */
            public void setType(SchedulerType value) {
                this.type = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "content"
            })
            public static class TaskSetting {

                // The element text is the value and the name attribute is the key. Duplicate names
                // are not detected.
                @XmlValue
                protected String content;
                @XmlAttribute(name = "name", required = true)
                protected String name;

                /**
                 * Gets the value of the content property.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getContent() {
                    return content;
                }

                /**
                 * Sets the value of the content property.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setContent(String value) {
                    this.content = value;
                }

                /**
                 * Gets the value of the name property.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Sets the value of the name property.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setName(String value) {
                    this.name = value;
                }

            }

        }

    }

}
