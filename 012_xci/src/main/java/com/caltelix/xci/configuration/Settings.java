package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Free name/value settings, read by name through
 * {@link com.caltelix.xci.settings.Settings#getSetting(String)}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "setting"
})
public class Settings {

    @XmlElement(name = "Setting")
    protected List<Settings.Setting> setting;

    /**
     * The live list of settings, created on first access.
     */
    public List<Settings.Setting> getSetting() {
        if (setting == null) {
            setting = new ArrayList<>();
        }
        return this.setting;
    }

    /**
     * One setting: the {@code name} attribute and the element text as its value.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class Setting {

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
