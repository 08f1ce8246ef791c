package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Aras import settings
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Aras", propOrder = {})
public class Aras {

    // The empty propOrder on this type lets its child elements appear in any order and lets each
    // one be left out. When an element is absent, its field keeps the value it had after
    // construction.
    @XmlElement(name="HandledTypes")
    protected Aras.HandledTypes handledTypes;

    @XmlElement(name="DocumentFileAttributes")
    protected Aras.DocumentFileAttributes documentFileAttributes;

    @XmlElement(name="ClassificationMapping")
    protected Aras.ClassificationMapping classificationMapping;

    @XmlElement(name="StateList")
    protected Aras.StateList stateList;

    @XmlElement(name="LoadProperties")
    protected Aras.LoadProperties loadProperties;

    @XmlElement(name = "CatiaAuthoringExtension")
    protected Aras.CatiaAuthoringExtension catiaAuthoringExtension;

    @XmlElement(name = "AdditionalLatestSearchAttributes")
    protected Aras.AdditionalLatestSearchAttributes additionalLatestSearchAttributes;

    @XmlElement(name = "ActionExtraAttributes")
    protected Aras.ActionExtraAttributes actionExtraAttributes;

    @XmlElement(name = "TransformationMatrixAttributeName")
    protected String transformationMatrixAttributeName;

    @XmlElement(name = "CadInstanceNameAttributeName")
    protected String cadInstanceNameAttributeName;

    // The defaultValue only applies when the element is present but empty. The field initializer
    // covers the case where the element is missing, so an absent element still reads as false
    // rather than null.
    @XmlElement(name = "HandlePartBomWOBomInstance", defaultValue = "false")
    protected Boolean handlePartBomWOBomInstance = DEFAULT_HANDLEPARTBOMWOBOMINSTANCE;

    // This initializer and the defaultValue must both stay equal to
    // DEFAULT_CADSTRUCTURECLASSIFICATION. Otherwise an absent element and an empty element would
    // produce different classifications.
    @XmlElement(name = "CADStructureClassification", defaultValue = "Structure")
    protected String cadStructureClassification = DEFAULT_CADSTRUCTURECLASSIFICATION;

    @XmlElement(name = "CADStructureImport")
    protected Aras.CADStructureImport cadStructureImport;

    /**
     * Gets the value of the handledTypes property.
     * 
     * @return
     *     possible object is
     *     {@link Aras.HandledTypes }
     *     
     */
    public Aras.HandledTypes getHandledTypes() {
        return handledTypes;
    }

    /**
     * Sets the value of the handledTypes property.
     * 
     */
    public void setHandledTypes(Aras.HandledTypes value) {
        this.handledTypes = value;
    }

    /**
     * Gets the value of the documentFileAttributes property.
     * 
     * @return
     *     possible object is
     *     {@link Aras.DocumentFileAttributes }
     *     
     */
    public Aras.DocumentFileAttributes getDocumentFileAttributes() {
        return documentFileAttributes;
    }

    /**
     * Sets the value of the documentFileAttributes property.
     * 
     */
    public void setDocumentFileAttributes(Aras.DocumentFileAttributes value) {
        this.documentFileAttributes = value;
    }

    /**
     * Gets the value of the classificationMapping property.
     *
     * @return
     *     possible object is
     *     {@link Aras.ClassificationMapping }
     *
     */
    public Aras.ClassificationMapping getClassificationMapping() {
        return classificationMapping;
    }

    /**
     * Sets the value of the classificationMapping property.
     *
     */
    public void setClassificationMapping(Aras.ClassificationMapping value) {
        this.classificationMapping = value;
    }

    /**
     * Gets the value of the stateList property.
     *
     * @return
     *     possible object is
     *     {@link Aras.StateList }
     *
     */
    public Aras.StateList getStateList() {
        return stateList;
    }

    /**
     * Sets the value of the stateList property.
     *
     */
    public void setStateList(Aras.StateList value) {
        this.stateList = value;
    }

    /**
     * Gets the value of the loadProperties property.
     *
     * @return
     *     possible object is
     *     {@link Aras.LoadProperties }
     *
     */
    public LoadProperties getLoadProperties() {
        return loadProperties;
    }

    /**
     * Sets the value of the loadProperties property.
     * @param value
     */
    public void setLoadProperties(LoadProperties value) {
        this.loadProperties = value;
    }

    /**
     * Gets the value of the catiaAuthoringExtension property.
     *
     * @return
     *     possible object is
     *     {@link CatiaAuthoringExtension }
     *
     */
    public Aras.CatiaAuthoringExtension getCatiaAuthoringExtension() {
        return catiaAuthoringExtension;
    }

    /**
     * Sets the value of the catiaAuthoringExtension property.
     *
     */
    public void setCatiaAuthoringExtension(Aras.CatiaAuthoringExtension value) {
        this.catiaAuthoringExtension = value;
    }

    /**
     * Gets the value of the additionalLatestSearchAttributes property.
     *
     * @return
     *     possible object is
     *     {@link Aras.AdditionalLatestSearchAttributes }
     *
     */
    public Aras.AdditionalLatestSearchAttributes getAdditionalLatestSearchAttributes() {
        return additionalLatestSearchAttributes;
    }

    /**
     * Sets the value of the additionalLatestSearchAttributes property.
     *
     */
    public void setAdditionalLatestSearchAttributes(Aras.AdditionalLatestSearchAttributes value) {
        this.additionalLatestSearchAttributes = value;
    }

    /**
     * Gets the value of the actionExtraAttributes property.
     *
     * @return
     *     possible object is
     *     {@link Aras.ActionExtraAttributes }
     *
     */
    public Aras.ActionExtraAttributes getActionExtraAttributes() {
        return actionExtraAttributes;
    }

    /**
     * Sets the value of the actionExtraAttributes property.
     *
     */
    public void setActionExtraAttributes(Aras.ActionExtraAttributes value) {
        this.actionExtraAttributes = value;
    }

    /**
     * Gets the value of the transformationMatrixAttributeName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTransformationMatrixAttributeName() {
        return transformationMatrixAttributeName;
    }

    /**
     * Sets the value of the transformationMatrixAttributeName property.
     *
     */
    public void setTransformationMatrixAttributeName(String value) {
        this.transformationMatrixAttributeName = value;
    }

    /**
     * Gets the value of the cadInstanceNameAttributeName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCadInstanceNameAttributeName() {
        return cadInstanceNameAttributeName;
    }

    /**
     * Sets the value of the cadInstanceNameAttributeName property.
     *
     */
    public void setCadInstanceNameAttributeName(String value) {
        this.cadInstanceNameAttributeName = value;
    }

    /**
     * Gets the value of the HandlePartBomWOBomInstance property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isHandlePartBomWOBomInstance() {
        return handlePartBomWOBomInstance;
    }

    /**
     * Sets the value of the HandlePartBomWOBomInstance property.
     *
     */
    public void setHandlePartBomWOBomInstance(Boolean value) {
        this.handlePartBomWOBomInstance = value;
    }

    /**
     * Gets the value of the CADStructureClassification property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCADStructureClassification() {
        return cadStructureClassification;
    }

    /**
     * Sets the value of the CADStructureClassification property.
     *
     */
    public void setCADStructureClassification(String value) {
        this.cadStructureClassification = value;
    }

    /**
     * Gets the value of the cadStructureImport property.
     *
     * @return
     *     possible object is
     *     {@link Aras.CADStructureImport }
     *
     */
    public CADStructureImport getCADStructureImport() {
        return cadStructureImport;
    }

    /**
     * Sets the value of the cadStructureImport property.
     *
     */
    public void setCADStructureImport(CADStructureImport value) {
        this.cadStructureImport = value;
    }

    // Constants
    public final static Boolean DEFAULT_HANDLEPARTBOMWOBOMINSTANCE = false;
    public final static String DEFAULT_CADSTRUCTURECLASSIFICATION = "Structure";

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}Type" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * }</pre>
     * 
     * 
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type"
    })
    public static class HandledTypes {

        @XmlElement(name="Type")
        protected List<String> type;

        /**
         * Gets the value of the type property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the type property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         * @return
         *     The value of the type property.
         */
        public List<String> getType() {
            // The list is created on first access, so this getter never returns null. An absent
            // element and an element with no Type children both produce an empty list.
            if (type == null) {
                type = new ArrayList<>();
            }
            return this.type;
        }
    }

    /**
     * Attribute names to be retrieved from file
     *
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attributeName"
    })
    public static class DocumentFileAttributes {

        @XmlElement(name="AttributeName")
        protected List<String> attributeName;

        /**
         * Gets the value of the attributeName property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the attributeName property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAttributeName().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         * @return
         *     The value of the attributeName property.
         */
        public List<String> getAttributeName() {
            // The list is created on first access, so this getter never returns null. An element
            // with no AttributeName children produces an empty list.
            if (attributeName == null) {
                attributeName = new ArrayList<>();
            }
            return this.attributeName;
        }
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}PartClassification" maxOccurs="unbounded" minOccurs="0"/>
     *         <element ref="{}DocumentClassification" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *       <attribute ref="{}enabled"/>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * }</pre>
     * 
     * 
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "partClassification",
        "documentClassification"
    })
    public static class ClassificationMapping {

        @XmlElement(name="PartClassification")
        protected List<Aras.ClassificationMapping.PartClassification> partClassification;

        @XmlElement(name="DocumentClassification")
        protected List<Aras.ClassificationMapping.DocumentClassification> documentClassification;

        // This field stays null when the attribute is absent. Read it through isEnabled, which
        // turns null into true.
        @XmlAttribute(name="enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the partClassification property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the partClassification property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPartClassification().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Aras.ClassificationMapping.PartClassification }
         * 
         * 
         * @return
         *     The value of the PartClassification property.
         */
        public List<Aras.ClassificationMapping.PartClassification> getPartClassification() {
            // The list is created on first access, so this getter never returns null. Entries keep
            // the order they had in the document.
            if (partClassification == null) {
                partClassification = new ArrayList<>();
            }
            return this.partClassification;
        }

        /**
         * Gets the value of the documentClassification property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the documentClassification property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocumentClassification().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Aras.ClassificationMapping.DocumentClassification }
         * 
         * 
         * @return
         *     The value of the DocumentClassification property.
         */
        public List<Aras.ClassificationMapping.DocumentClassification> getDocumentClassification() {
            // The list is created on first access, so this getter never returns null. Entries keep
            // the order they had in the document.
            if (documentClassification == null) {
                documentClassification = new ArrayList<>();
            }
            return this.documentClassification;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnabled() {
            // A missing enabled attribute counts as enabled. This getter returns the literal true
            // and does not read DEFAULT_ENABLED, so changing that constant does not change this
            // result.
            if (enabled == null) {
                return true;
            } else {
                // Here the field is known to be non-null, so unboxing cannot throw.
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>{@code
         * <complexType>
         *   <simpleContent>
         *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
         *       <attribute name="type" use="required" type="{}Type" />
         *       <attribute name="filetype" use="required" type="{}Filetype" />
         *       <attribute name="tdpart" type="{}BooleanUnset" />
         *       <attribute name="tdxType" type="{}Type" />
         *       <attribute name="propName" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       <attribute name="propValue" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     </extension>
         *   </simpleContent>
         * </complexType>
         * }</pre>
         * 
         * 
         */

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "content"
        })
        public static class DocumentClassification {
            // The text content of the element maps here and its attributes map to the fields
            // below. Because a class with an XmlValue property cannot also hold element children,
            // only attributes may be added to this class.
            @XmlValue
            protected String content;

            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a document lacking this attribute leaves
            // the field null.
            @XmlAttribute(name = "type", required = true)
            protected String type;

            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a missing filetype stays null.
            @XmlAttribute(name = "filetype", required = true)
            protected String filetype;

            @XmlAttribute(name = "tdpart")
            protected BooleanUnset tdpart;

            @XmlAttribute(name = "tdxType")
            protected String tdxType;

            @XmlAttribute(name = "propName")
            protected String propName;

            @XmlAttribute(name = "propValue")
            protected String propValue;

            /**
             * Gets the value of the content property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getContent() {
                return content;
            }

            /**
             * Sets the value of the content property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setContent(String value) {
                this.content = value;
            }

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the filetype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFiletype() {
                return filetype;
            }

            /**
             * Sets the value of the filetype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFiletype(String value) {
                this.filetype = value;
            }

            /**
             * Gets the value of the tdpart property.
             * 
             * @return
             *     possible object is
             *     {@link BooleanUnset }
             *     
             */
            public BooleanUnset getTdpart() {
                // An absent tdpart attribute is reported as UNSET and never as null. Callers can
                // therefore tell three cases apart: explicitly true, explicitly false, and not
                // given.
                if (tdpart == null) {
                    return DEFAULT_TDPART;
                } else {
                    return tdpart;
                }
            }

            /**
             * Sets the value of the tdpart property.
             * 
             * @param value
             *     allowed object is
             *     {@link BooleanUnset }
             *     
             */
            public void setTdpart(BooleanUnset value) {
                this.tdpart = value;
            }

            /**
             * Gets the value of the tdxType property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTdxType() {
                return tdxType;
            }

            /**
             * Sets the value of the tdxType property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTdxType(String value) {
                this.tdxType = value;
            }

            /**
             * Gets the value of the propName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPropName() {
                return propName;
            }

            /**
             * Sets the value of the propName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPropName(String value) {
                this.propName = value;
            }

            /**
             * Gets the value of the propValue property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPropValue() {
                return propValue;
            }

            /**
             * Sets the value of the propValue property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPropValue(String value) {
                this.propValue = value;
            }

            // This is the value getTdpart returns when the attribute is absent. Marshalling still
            // omits the attribute, because the field stays null.
            public final static BooleanUnset DEFAULT_TDPART = BooleanUnset.UNSET;

        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>{@code
         * <complexType>
         *   <simpleContent>
         *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
         *       <attribute name="type" use="required" type="{}Type" />
         *       <attribute name="tdpart" use="required" type="{}Boolean" />
         *       <attribute name="tdxType" type="{}Type" />
         *       <attribute name="propName" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       <attribute name="propValue" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     </extension>
         *   </simpleContent>
         * </complexType>
         * }</pre>
         *
         *
         */


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "content"
        })
        public static class PartClassification {
            // The text content of the element maps here. Because a class with an XmlValue property
            // cannot hold element children, only attributes may be added to this class.
            @XmlValue
            protected String content;

            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a missing type stays null.
            @XmlAttribute(name = "type", required = true)
            protected String type;

            // The field is a primitive boolean, so a missing attribute reads as false and cannot
            // be told apart from tdpart="false". This is the opposite of DocumentClassification,
            // which keeps an UNSET state.
            @XmlAttribute(name = "tdpart", required = true)
            protected boolean tdpart;

            @XmlAttribute(name = "tdxType")
            protected String tdxType;

            @XmlAttribute(name = "propName")
            protected String propName;

            @XmlAttribute(name = "propValue")
            protected String propValue;

            /**
             * Gets the value of the content property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getContent() {
                return content;
            }

            /**
             * Sets the value of the content property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setContent(String value) {
                this.content = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the tdpart property.
             *
             * @return
             *     the tdpart flag
             *
             */
            public boolean isTdpart() {
                return tdpart;
            }

            /**
             * Sets the value of the tdpart property.
             *
             * @param value
             *     the tdpart flag
             *
             */
            public void setTdpart(boolean value) {
                this.tdpart = value;
            }

            /**
             * Gets the value of the tdxType property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTdxType() {
                return tdxType;
            }

            /**
             * Sets the value of the tdxType property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTdxType(String value) {
                this.tdxType = value;
            }

            /**
             * Gets the value of the propName property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getPropName() {
                return propName;
            }

            /**
             * Sets the value of the propName property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setPropName(String value) {
                this.propName = value;
            }

            /**
             * Gets the value of the propValue property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getPropValue() {
                return propValue;
            }

            /**
             * Sets the value of the propValue property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setPropValue(String value) {
                this.propValue = value;
            }
        }

        // isEnabled in this class returns the literal true and does not read this constant.
        public final static Boolean DEFAULT_ENABLED = true;

    }

    /**
     * <p>Java class for anonymous complex type.
     * ...
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}State" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * ...
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "state"
    })
    public static class StateList {

        @XmlElement(name="State")
        protected List<String> state;

        /**
         * Gets the value of the state property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the State property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getState().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         * @return
         *     The value of the state property.
         */
        public List<String> getState() {
            // The list is created on first access, so this getter never returns null. An element
            // with no State children produces an empty list.
            if (state == null) {
                state = new ArrayList<>();
            }
            return this.state;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}PropertiesToLoad" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *       <attribute ref="{}enabled"/>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * }</pre>
     *
     *
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "propertiesToLoad"
    })
    public static class LoadProperties {

        @XmlElement(name="PropertiesToLoad")
        protected List<LoadProperties.PropertiesToLoad> propertiesToLoad;

        // This field stays null when the attribute is absent. Read it through isEnabled, which
        // turns null into true.
        @XmlAttribute(name="enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the PropertiesToLoad property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the PropertiesToLoad property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPropertiesToLoad().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link LoadProperties.PropertiesToLoad }
         *
         *
         * @return
         *     The value of the PropertiesToLoad property.
         */

        public List<LoadProperties.PropertiesToLoad> getPropertiesToLoad() {
            // The list is created on first access, so this getter never returns null. Entries keep
            // the order they had in the document.
            if (propertiesToLoad == null) {
                propertiesToLoad = new ArrayList<>();
            }
            return this.propertiesToLoad;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute counts as enabled. This getter returns the literal true
            // and does not read DEFAULT_ENABLED, so changing that constant does not change this
            // result.
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>{@code
         * <complexType>
         *   <simpleContent>
         *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
         *       <attribute name="type" use="required" type="{}Type" />
         *     </extension>
         *   </simpleContent>
         * </complexType>
         * }</pre>
         *
         *
         */
        
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "content"
        })
        public static class PropertiesToLoad {
            // The text content of the element maps here and type is the only attribute. Because a
            // class with an XmlValue property cannot hold element children, only attributes may be
            // added to this class.
            @XmlValue
            protected String content;

            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a missing type stays null.
            @XmlAttribute(name = "type", required = true)
            protected String type;

            /**
             * Gets the value of the content property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getContent() {
                return content;
            }

            /**
             * Sets the value of the content property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setContent(String value) {
                this.content = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setType(String value) {
                this.type = value;
            }
        }

        // isEnabled in this class returns the literal true and does not read this constant.
        public final static Boolean DEFAULT_ENABLED = true;

    }



    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}Extension" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * }</pre>
     * 
     * 
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "extension"
    })
    public static class CatiaAuthoringExtension {

        @XmlElement(name="Extension")
        protected List<String> extension;

        /**
         * Gets the value of the extension property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the extension property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getExtension().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         * @return
         *     The value of the extension property.
         */
        public List<String> getExtension() {
            // The list is created on first access, so this getter never returns null. An element
            // with no Extension children produces an empty list.
            if (extension == null) {
                extension = new ArrayList<>();
            }
            return this.extension;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>{@code
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}SearchAttributes" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * }</pre>
     * 
     * 
     */

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "searchAttributes"
    })
    public static class AdditionalLatestSearchAttributes {

        @XmlElement(name="SearchAttributes")
        protected List<AdditionalLatestSearchAttributes.SearchAttributes> searchAttributes;

        /**
         * Gets the value of the searchAttributes property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the searchAttributes property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSearchAttributes().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AdditionalLatestSearchAttributes.SearchAttributes }
         *
         *
         * @return
         *     The value of the searchAttributes property.
         */
        public List<AdditionalLatestSearchAttributes.SearchAttributes> getSearchAttributes() {
            // The list is created on first access, so this getter never returns null. Entries keep
            // the order they had in the document.
            if (searchAttributes == null) {
                searchAttributes = new ArrayList<>();
            }
            return this.searchAttributes;
        }

        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>{@code
         * <complexType>
         *   <simpleContent>
         *     <extension base="<http://www.w3.org/2001/XMLSchema>string">
         *       <attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     </extension>
         *   </simpleContent>
         * </complexType>
         * }</pre>
         * 
         * 
         */

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "content"
        })
        public static class SearchAttributes {

            // The text content of the element maps here. The name attribute is optional and stays
            // null when it is absent.
            @XmlValue
            protected String content;
            @XmlAttribute(name = "name")
            protected String name;

            /**
             * Gets the value of the content property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getContent() {
                return content;
            }

            /**
             * Sets the value of the content property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setContent(String value) {
                this.content = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }
 
        }
    }

    // Child TypeAndAction elements are listed in the order given by propOrder. The enabled
    // attribute is independent of that order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "typeAndAction"
    })
    public static class ActionExtraAttributes {

        // The required flag marks the list as required in a generated schema. Even so, the field
        // stays null when no TypeAndAction element is present, and the getter replaces that null
        // with an empty list.
        @XmlElement(name="TypeAndAction",required = true)
        protected List<ActionExtraAttributes.TypeAndAction> typeAndAction;
        // This field stays null when the attribute is absent. Read it through isEnabled, which
        // turns null into false.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the typeAndAction property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the TypeAndAction property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTypeAndAction().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ActionExtraAttributes.TypeAndAction }
         *
         *
         * @return
         *     The value of the TypeAndAction property.
         */
        public List<ActionExtraAttributes.TypeAndAction> getTypeAndAction() {
            // The list is created on first access, so this getter never returns null. Entries keep
            // the order they had in the document.
            if (typeAndAction == null) {
                typeAndAction = new ArrayList<>();
            }
            return this.typeAndAction;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public boolean isEnabled() {
            // Unlike ClassificationMapping and LoadProperties, a missing enabled attribute here
            // falls back to DEFAULT_ENABLED, which is false. An ActionExtraAttributes element
            // therefore has no effect until enabled="true" is given.
            if (enabled == null) {
                return DEFAULT_ENABLED;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>{@code
         * <complexType>
         *   <complexContent>
         *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       <sequence>
         *         <element ref="{}ActionExtraAttribute" maxOccurs="unbounded" minOccurs="0"/>
         *       </sequence>
         *       <attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       <attribute name="action" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     </restriction>
         *   </complexContent>
         * </complexType>
         * }</pre>
         *
         *
         */

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "actionExtraAttribute"
        })
        public static class TypeAndAction {
            @XmlElement(name="ActionExtraAttribute")
            protected List<String> actionExtraAttribute;
            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a missing type stays null.
            @XmlAttribute(name = "type", required = true)
            protected String type;
            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a missing action stays null.
            @XmlAttribute(name = "action", required = true)
            protected String action;
            // This field stays null when the attribute is absent. Read it through isGetall, which
            // turns null into false.
            @XmlAttribute(name = "getall")
            protected Boolean getall;

            /**
             * Gets the value of the actionExtraAttribute property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the actionExtraAttribute property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getActionExtraAttribute().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             * @return
             *     The value of the actionExtraAttribute property.
             */

            public List<String> getActionExtraAttribute() {
                // The list is created on first access, so this getter never returns null. An empty
                // list is valid because the schema allows zero ActionExtraAttribute elements.
                if (actionExtraAttribute == null) {
                    actionExtraAttribute = new ArrayList<>();
                }
                return this.actionExtraAttribute;
            }

            /**
             * Gets the value of the type property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the action property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getAction() {
                return action;
            }

            /**
             * Sets the value of the action property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setAction(String value) {
                this.action = value;
            }

            // A missing getall attribute falls back to DEFAULT_GETALL, which is false. When the
            // field is non-null it is unboxed directly.
            public boolean isGetall() {
                if (getall == null) {
                    return DEFAULT_GETALL;
                } else {
                    return getall;
                }
            }

            /**
             * Sets the value of the getall property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setGetall(Boolean value) {
                this.getall = value;
            }

            // This is the fallback isGetall uses when the getall attribute is absent.
            public final static Boolean DEFAULT_GETALL = false;

        }

        // This is the fallback isEnabled uses when the attribute is absent. It is deliberately
        // false, unlike the enabled default in ClassificationMapping and LoadProperties.
        public final static Boolean DEFAULT_ENABLED = false;

    }


    /**
     * CAD Structure Import settings
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "structureLink"
    })
    public static class CADStructureImport {

        @XmlElement(name = "StructureLink")
        protected List<Aras.CADStructureImport.StructureLink> structureLink;

        /**
         * Whether the Aras CAD Structure import should be enabled
         */
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the structureLink property.
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the structureLink property.
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStructureLink().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Aras.CADStructureImport.StructureLink }
         *
         * @return The value of the structureLink property.
         */
        public List<Aras.CADStructureImport.StructureLink> getStructureLink() {
            // The list is created on first access, so this getter never returns null. With enabled
            // left at its default of false, the links are read but the import stays off.
            if (structureLink == null) {
                structureLink = new ArrayList<>();
            }
            return this.structureLink;
        }


        /**
         * Gets the value of the enabled property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public boolean isEnabled() {
            // A missing enabled attribute falls back to DEFAULT_ENABLED, which is false. The CAD
            // structure import stays off unless enabled="true" is written explicitly.
            if (enabled == null) {
                return DEFAULT_ENABLED;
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
         * How a parent and child link is defined
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class StructureLink {

            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a StructureLink without a Parent leaves
            // this field null.
            @XmlElement(name = "Parent", required = true)
            protected StructureLinkElement parent;
            // The required flag shapes the schema, but it is not checked while unmarshalling
            // unless a schema is attached. Without one, a StructureLink without a Child leaves
            // this field null.
            @XmlElement(name = "Child", required = true)
            protected StructureLinkElement child;

            /**
             * Gets the value of the parent property.
             *
             * @return possible object is
             * {@link StructureLinkElement }
             */
            public StructureLinkElement getParent() {
                return parent;
            }

            /**
             * Sets the value of the parent property.
             *
             * @param value allowed object is
             *              {@link StructureLinkElement }
             */
            public void setParent(StructureLinkElement value) {
                this.parent = value;
            }

            /**
             * Gets the value of the child property.
             *
             * @return possible object is
             * {@link StructureLinkElement }
             */
            public StructureLinkElement getChild() {
                return child;
            }

            /**
             * Sets the value of the child property.
             *
             * @param value allowed object is
             *              {@link StructureLinkElement }
             */
            public void setChild(StructureLinkElement value) {
                this.child = value;
            }

        }

        // This is the fallback isEnabled uses when the attribute is absent. The CAD structure
        // import stays off unless it is switched on.
        public final static Boolean DEFAULT_ENABLED = false;

    }
}
