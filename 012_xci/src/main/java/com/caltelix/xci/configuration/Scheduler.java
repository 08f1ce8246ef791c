/*
 * Binds the Scheduler XML element: an enabled attribute, a thread pool size, a startup delay and
 * an optional TaskList. TaskList holds Task entries; each Task has a loadClass, a period, an
 * optional start time and type, and a list of TaskSetting name and text pairs. Defaults are
 * handled in two ways. ThreadPoolSize and StartupDelay carry only schema defaultValues and read as
 * null when absent, while isEnabled, Task.isEnabled and Task.getType supply their defaults in
 * code.
 */
package com.caltelix.xci.configuration;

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
 * An empty propOrder lets ThreadPoolSize, StartupDelay and TaskList appear in any order, as an
 * xs:all group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Scheduler", propOrder = {

})
public class Scheduler {

    // Stored as a Long because xs:unsignedInt can exceed Integer.MAX_VALUE. The getter returns
    // null, not 5, when the element is missing.
    @XmlElement(name = "ThreadPoolSize", defaultValue = "5")
    @XmlSchemaType(name = "unsignedInt")
    protected Long threadPoolSize;
    @XmlElement(name = "StartupDelay", defaultValue = "60")
    @XmlSchemaType(name = "unsignedInt")
    protected Long startupDelay;
    @XmlElement(name = "TaskList")
    protected TaskList taskList;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public Long getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(Long value) {
        this.threadPoolSize = value;
    }

    public Long getStartupDelay() {
        return startupDelay;
    }

    public void setStartupDelay(Long value) {
        this.startupDelay = value;
    }

    // Returns null when the XML has no TaskList element, unlike the lists below, which are created
    // on demand.
    public TaskList getTaskList() {
        return taskList;
    }

    public void setTaskList(TaskList value) {
        this.taskList = value;
    }

    // A scheduler without the enabled attribute reads as disabled, whereas a Task without it reads
    // as enabled.
    public boolean isEnabled() {
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "task"
    })
    public static class TaskList {

        @XmlElement(name = "Task")
        protected List<Task> task;

        // Creates the list on first call and returns that same instance, so a TaskList with no
        // Task children still gives an empty list that callers can add to.
        public List<Task> getTask() {
            if (task == null) {
                task = new ArrayList<Task>();
            }
            return this.task;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "taskSetting"
        })
        public static class Task {

            @XmlElement(name = "TaskSetting")
            protected List<TaskSetting> taskSetting;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            // xs:time holds only a time of day, so the year, month and day of this
            // XMLGregorianCalendar are undefined. The field is null when the attribute is absent.
            @XmlAttribute(name = "startTime")
            @XmlSchemaType(name = "time")
            protected XMLGregorianCalendar startTime;
            // A primitive long, so a Task read without validation that lacks a period attribute
            // gets 0 instead of null.
            @XmlAttribute(name = "period", required = true)
            protected long period;
            @XmlAttribute(name = "loadClass", required = true)
            protected String loadClass;
            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "type")
            protected SchedulerType type;

            public List<TaskSetting> getTaskSetting() {
                if (taskSetting == null) {
                    taskSetting = new ArrayList<TaskSetting>();
                }
                return this.taskSetting;
            }

            public boolean isEnabled() {
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            public XMLGregorianCalendar getStartTime() {
                return startTime;
            }

            public void setStartTime(XMLGregorianCalendar value) {
                this.startTime = value;
            }

            public long getPeriod() {
                return period;
            }

            public void setPeriod(long value) {
                this.period = value;
            }

            public String getLoadClass() {
                return loadClass;
            }

            public void setLoadClass(String value) {
                this.loadClass = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            // A missing type attribute reads as FIXED_RATE. The stored field stays null, so
            // marshalling the object again leaves the attribute out.
            public SchedulerType getType() {
                if (type == null) {
                    return SchedulerType.FIXED_RATE;
                } else {
                    return type;
                }
            }

            public void setType(SchedulerType value) {
                this.type = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "content"
            })
            public static class TaskSetting {

                // @XmlValue binds the element's text, so <TaskSetting name="a">b</TaskSetting>
                // gives name "a" and content "b". A class with @XmlValue may carry attributes but
                // no child elements.
                @XmlValue
                protected String content;
                @XmlAttribute(name = "name", required = true)
                protected String name;

                public String getContent() {
                    return content;
                }

                public void setContent(String value) {
                    this.content = value;
                }

                public String getName() {
                    return name;
                }

                public void setName(String value) {
                    this.name = value;
                }
            }
        }
    }
}
