package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings bound from XML by field access, so JAXB reads and writes the fields directly and the
 * setters run only when called from code. The empty propOrder means the child elements may appear
 * in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Pdm", propOrder = {

})
public class Pdm {

    // A null group element, such as this one, means the element was absent; no empty instance is
    // created for it.
    @XmlElement(name = "Dispatchers")
    protected Dispatchers dispatchers;
    @XmlElement(name = "SendJobNotifications")
    protected SendJobNotifications sendJobNotifications;
    @XmlElement(name = "ReportReceiverList")
    protected ReportReceiverList reportReceiverList;
    @XmlElement(name = "TemplateProductImport")
    protected TemplateProductImport templateProductImport;
    // The field initializer and the schema defaultValue must agree. The initializer covers a
    // missing element, while defaultValue covers an element that is present but empty. Both give 1
    // here.
    @XmlElement(name = "FileUploadChunkSize", defaultValue = "1")
    protected Integer fileUploadChunkSize = Pdm.DEFAULT_FILEUPLOADCHUNKSIZE;
    @XmlElement(name = "FileDownloadChunkSize", defaultValue = "1")
    protected Integer fileDownloadChunkSize = Pdm.DEFAULT_FILEDOWNLOADCHUNKSIZE;
    // Property reads, expand and refresh share a default of 1000, while file transfers default to
    // 1. Changing one default does not change the others.
    @XmlElement(name = "GetPropertiesChunkSize", defaultValue = "1000")
    protected Integer getPropertiesChunkSize = Pdm.DEFAULT_GETPROPERTIESCHUNKSIZE;
    @XmlElement(name = "ExpandChunkSize", defaultValue = "1000")
    protected Integer expandChunkSize = Pdm.DEFAULT_EXPANDCHUNKSIZE;
    @XmlElement(name = "RefreshChunkSize", defaultValue = "1000")
    protected Integer refreshChunkSize = Pdm.DEFAULT_REFRESHCHUNKSIZE;
    // The default is 60 seconds. The unit comes only from the element name, so the code does no
    // conversion.
    @XmlElement(name = "HoldConnectionOpenInSeconds", defaultValue = "60")
    protected Integer holdConnectionOpenInSeconds = Pdm.DEFAULT_HOLDCONNECTIONOPENINSECONDS;
    // If the element is absent this stays null, and callers must handle that before reading the
    // parallel size.
    @XmlElement(name = "BulkOperation")
    protected BulkOperation bulkOperation;

    // These constants are the source for the field initializers above. They are declared after the
    // fields, but static initialization runs before any instance is built, so the fields never see
    // null.
    public final static Integer DEFAULT_FILEUPLOADCHUNKSIZE = 1;
    public final static Integer DEFAULT_FILEDOWNLOADCHUNKSIZE = 1;
    public final static Integer DEFAULT_GETPROPERTIESCHUNKSIZE = 1000;
    public final static Integer DEFAULT_EXPANDCHUNKSIZE = 1000;
    public final static Integer DEFAULT_REFRESHCHUNKSIZE = 1000;
    public final static Integer DEFAULT_HOLDCONNECTIONOPENINSECONDS = 60;


    /**
     * Gets the value of the dispatchers property.
     *
     * @return possible object is
     * {@link Dispatchers }
     */
    public Dispatchers getDispatchers() {
        return dispatchers;
    }

    /**
     * Sets the value of the dispatchers property.
     *
     * @param value allowed object is
     *              {@link Dispatchers }
     */
    public void setDispatchers(Dispatchers value) {
        this.dispatchers = value;
    }

    /**
     * Gets the value of the sendJobNotifications property.
     *
     * @return possible object is
     * {@link SendJobNotifications }
     */
    public SendJobNotifications getSendJobNotifications() {
        return sendJobNotifications;
    }

    /**
     * Sets the value of the sendJobNotifications property.
     *
     * @param value allowed object is
     *              {@link SendJobNotifications }
     */
    public void setSendJobNotifications(SendJobNotifications value) {
        this.sendJobNotifications = value;
    }

    /**
     * Gets the value of the reportReceiverList property.
     *
     * @return possible object is
     * {@link ReportReceiverList }
     */
    public ReportReceiverList getReportReceiverList() {
        return reportReceiverList;
    }

    /**
     * Sets the value of the reportReceiverList property.
     *
     * @param value allowed object is
     *              {@link ReportReceiverList }
     */
    public void setReportReceiverList(ReportReceiverList value) {
        this.reportReceiverList = value;
    }

    /**
     * Gets the value of the templateProductImport property.
     *
     * @return possible object is
     * {@link TemplateProductImport }
     */
    public TemplateProductImport getTemplateProductImport() {
        return templateProductImport;
    }

    /**
     * Sets the value of the templateProductImport property.
     *
     * @param value allowed object is
     *              {@link TemplateProductImport }
     */
    public void setTemplateProductImport(TemplateProductImport value) {
        this.templateProductImport = value;
    }

    /**
     * Gets the value of the fileUploadChunkSize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getFileUploadChunkSize() {
        return fileUploadChunkSize;
    }

    /**
     * Sets the value of the fileUploadChunkSize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setFileUploadChunkSize(Integer value) {
        this.fileUploadChunkSize = value;
    }

    /**
     * Gets the value of the fileDownloadChunkSize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getFileDownloadChunkSize() {
        return fileDownloadChunkSize;
    }

    /**
     * Sets the value of the fileDownloadChunkSize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setFileDownloadChunkSize(Integer value) {
        this.fileDownloadChunkSize = value;
    }

    /**
     * Gets the value of the getPropertiesChunkSize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getGetPropertiesChunkSize() {
        return getPropertiesChunkSize;
    }

    /**
     * Sets the value of the getPropertiesChunkSize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setGetPropertiesChunkSize(Integer value) {
        this.getPropertiesChunkSize = value;
    }

    /**
     * Gets the value of the expandChunkSize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getExpandChunkSize() {
        return expandChunkSize;
    }

    /**
     * Sets the value of the expandChunkSize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setExpandChunkSize(Integer value) {
        this.expandChunkSize = value;
    }

    /**
     * Gets the value of the refreshChunkSize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getRefreshChunkSize() {
        return refreshChunkSize;
    }

    /**
     * Sets the value of the refreshChunkSize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setRefreshChunkSize(Integer value) {
        this.refreshChunkSize = value;
    }

    /**
     * Gets the value of the holdConnectionOpenInSeconds property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getHoldConnectionOpenInSeconds() {
        return holdConnectionOpenInSeconds;
    }

    /**
     * Sets the value of the holdConnectionOpenInSeconds property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setHoldConnectionOpenInSeconds(Integer value) {
        this.holdConnectionOpenInSeconds = value;
    }

    /**
     * Gets the value of the bulkOperation property.
     *
     * @return possible object is
     * {@link BulkOperation }
     */
    public BulkOperation getBulkOperation() {
        return bulkOperation;
    }

    /**
     * Sets the value of the bulkOperation property.
     *
     * @param value allowed object is
     *              {@link BulkOperation }
     */
    public void setBulkOperation(BulkOperation value) {
        this.bulkOperation = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class BulkOperation {

        // The positiveInteger schema type is enforced only when a schema is attached to the
        // unmarshaller. Otherwise zero or negative values are stored as given.
        @XmlElement(name = "PartRevisionQueryParallelSize", defaultValue = "20")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger partRevisionQueryParallelSize = BulkOperation.DEFAULT_PARTREVISIONQUERYPARALLELSIZE;

        public final static BigInteger DEFAULT_PARTREVISIONQUERYPARALLELSIZE = new BigInteger("20");


        /**
         * Gets the value of the partRevisionQueryParallelSize property.
         *
         * @return possible object is
         * {@link BigInteger }
         */
        public BigInteger getPartRevisionQueryParallelSize() {
            return partRevisionQueryParallelSize;
        }

        /**
         * Sets the value of the partRevisionQueryParallelSize property.
         *
         * @param value allowed object is
         *              {@link BigInteger }
         */
        public void setPartRevisionQueryParallelSize(BigInteger value) {
            this.partRevisionQueryParallelSize = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "dispatcher"
    })
    public static class Dispatchers {

        // Although the element is marked required, this list is still null until the first call to
        // the getter or until JAXB fills it.
        @XmlElement(name = "Dispatcher", required = true)
        protected List<DispatcherInfo> dispatcher;


        /**
         * Gets the value of the dispatcher property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dispatcher property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDispatcher().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DispatcherInfo }
         */
        public List<DispatcherInfo> getDispatcher() {
            // The list is created lazily, so callers always get a non-null list. Items added
            // through the returned list are stored in this object and written back out when it is
            // marshalled.
            if (dispatcher == null) {
                dispatcher = new ArrayList<>();
            }
            return this.dispatcher;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "receiver"
    })
    public static class ReportReceiverList {

        @XmlElement(name = "Receiver", required = true)
        protected List<String> receiver;
        // This stays null when the attribute is absent. The isEnabled method below turns that into
        // true.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // This constant is not read by isEnabled, which hard-codes the same value. Changing one
        // without the other makes them disagree.
        public final static Boolean DEFAULT_ENABLED = true;


        /**
         * Gets the value of the receiver property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the receiver property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getReceiver().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link String }
         */
        public List<String> getReceiver() {
            if (receiver == null) {
                receiver = new ArrayList<>();
            }
            return this.receiver;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public boolean isEnabled() {
            // A missing attribute counts as enabled, so a receiver list with no enabled attribute
            // is active.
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

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "jobNotificationSetting"
    })
    public static class SendJobNotifications {

        @XmlElement(name = "JobNotificationSetting")
        protected List<JobNotificationSetting> jobNotificationSetting;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // For notifications the default is the opposite: a missing attribute counts as disabled.
        public final static Boolean DEFAULT_ENABLED = false;


        /**
         * Gets the value of the jobNotificationSetting property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the jobNotificationSetting property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getJobNotificationSetting().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link JobNotificationSetting }
         */
        public List<JobNotificationSetting> getJobNotificationSetting() {
            // Same lazy creation as the other lists, so the getter never returns null.
            if (jobNotificationSetting == null) {
                jobNotificationSetting = new ArrayList<>();
            }
            return this.jobNotificationSetting;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public boolean isEnabled() {
            // This returns the same value as DEFAULT_ENABLED, but isEnabled does not read the
            // constant.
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
                "content"
        })
        public static class JobNotificationSetting {

            // The element text becomes content and the name attribute identifies the setting.
            // Nothing here rejects two settings with the same name.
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


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "content"
    })
    public static class TemplateProductImport {

        // The element text goes into content, and both flags are attributes on the same element.
        @XmlValue
        protected String content;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        @XmlAttribute(name = "copy")
        protected Boolean copy;

        public final static Boolean DEFAULT_ENABLED = false;
        public final static Boolean DEFAULT_COPY = false;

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
         * Gets the value of the enabled property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public boolean isEnabled() {
            // A missing enabled attribute counts as false.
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
         * Gets the value of the copy property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public boolean isCopy() {
            // A missing copy attribute counts as false, independently of enabled.
            if (copy == null) {
                return false;
            } else {
                return copy;
            }
        }

        /**
         * Sets the value of the copy property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setCopy(Boolean value) {
            this.copy = value;
        }

    }

}
