package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element of the XCI administration settings.
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "XCIAdminSettings")
public class XCIAdminSettings {

    // Administration, Enovia and XciWeb are marked required; the rest may be absent and their
    // getters then return null.
    @XmlElement(name = "Administration", required = true)
    protected Administration administration;
    @XmlElement(name = "Pdm")
    protected Pdm pdm;
    // Each optional section stays null when its element is missing, so callers must check before
    // reading nested settings.
    @XmlElement(name = "Aras")
    protected Aras aras;
    @XmlElement(name = "Teamcenter")
    protected Teamcenter teamcenter;
    @XmlElement(name = "CIMDatabase")
    protected CIMDatabase cimDatabase;
    // The required flag affects schema validation and generated output only; the getter can still
    // return null.
    @XmlElement(name = "Enovia", required = true)
    protected Enovia enovia;
    @XmlElement(name = "XciWeb", required = true)
    protected XciWeb xciWeb;
    @XmlElement(name = "Scheduler")
    protected Scheduler scheduler;
    @XmlElement(name = "TSI3DXBatch")
    protected TSI3DXBatch tsi3DXBatch;
    @XmlElement(name = "COMReconV5")
    protected COMReconV5 comReconV5;
    @XmlElement(name = "COMReconNX")
    protected COMReconNX comReconNX;
    @XmlElement(name = "FileConversion")
    protected FileConversion fileConversion;

    /**
     * Gets the value of the administration property.
     * 
     * @return
     *     possible object is
     *     {@link Administration }
     *     
     */
    public Administration getAdministration() {
        return administration;
    }

    /**
     * Sets the value of the administration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Administration }
     *     
     */
    public void setAdministration(Administration value) {
        this.administration = value;
    }

    /**
     * Gets the value of the pdm property.
     * 
     * @return
     *     possible object is
     *     {@link Pdm }
     *     
     */
    public Pdm getPdm() {
        return pdm;
    }

    /**
     * Sets the value of the pdm property.
     * 
     * @param value
     *     allowed object is
     *     {@link Pdm }
     *     
     */
    public void setPdm(Pdm value) {
        this.pdm = value;
    }

    /**
     * Gets the value of the aras property.
     * 
     * @return
     *     possible object is
     *     {@link Aras }
     *     
     */
    public Aras getAras() {
        return aras;
    }

    /**
     * Sets the value of the aras property.
     * 
     * @param value
     *     allowed object is
     *     {@link Aras }
     *     
     */
    public void setAras(Aras value) {
        this.aras = value;
    }

    /**
     * Gets the value of the teamcenter property.
     * 
     * @return
     *     possible object is
     *     {@link Teamcenter }
     *     
     */
    public Teamcenter getTeamcenter() {
        return teamcenter;
    }

    /**
     * Sets the value of the teamcenter property.
     * 
     * @param value
     *     allowed object is
     *     {@link Teamcenter }
     *     
     */
    public void setTeamcenter(Teamcenter value) {
        this.teamcenter = value;
    }

    /**
     * Gets the value of the cimDatabase property.
     * 
     * @return
     *     possible object is
     *     {@link CIMDatabase }
     *     
     */
    public CIMDatabase getCIMDatabase() {
        return cimDatabase;
    }

    /**
     * Sets the value of the cimDatabase property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIMDatabase }
     *     
     */
    public void setCIMDatabase(CIMDatabase value) {
        this.cimDatabase = value;
    }

    /**
     * Gets the value of the enovia property.
     * 
     * @return
     *     possible object is
     *     {@link Enovia }
     *     
     */
    public Enovia getEnovia() {
        return enovia;
    }

    /**
     * Sets the value of the enovia property.
     * 
     * @param value
     *     allowed object is
     *     {@link Enovia }
     *     
     */
    public void setEnovia(Enovia value) {
        this.enovia = value;
    }

    /**
     * Gets the value of the xciWeb property.
     * 
     * @return
     *     possible object is
     *     {@link XciWeb }
     *     
     */
    public XciWeb getXciWeb() {
        return xciWeb;
    }

    /**
     * Sets the value of the xciWeb property.
     * 
     * @param value
     *     allowed object is
     *     {@link XciWeb }
     *     
     */
    public void setXciWeb(XciWeb value) {
        this.xciWeb = value;
    }

    /**
     * Gets the value of the scheduler property.
     * 
     * @return
     *     possible object is
     *     {@link Scheduler }
     *     
     */
    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Sets the value of the scheduler property.
     * 
     * @param value
     *     allowed object is
     *     {@link Scheduler }
     *     
     */
    public void setScheduler(Scheduler value) {
        this.scheduler = value;
    }

    /**
     * Gets the value of the tsi3DXBatch property.
     * 
     * @return
     *     possible object is
     *     {@link TSI3DXBatch }
     *     
     */
    public TSI3DXBatch getTSI3DXBatch() {
        return tsi3DXBatch;
    }

    /**
     * Sets the value of the tsi3DXBatch property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSI3DXBatch }
     *     
     */
    public void setTSI3DXBatch(TSI3DXBatch value) {
        this.tsi3DXBatch = value;
    }

    /**
     * Gets the value of the comReconV5 property.
     * 
     * @return
     *     possible object is
     *     {@link COMReconV5 }
     *     
     */
    public COMReconV5 getCOMReconV5() {
        return comReconV5;
    }

    /**
     * Sets the value of the comReconV5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link COMReconV5 }
     *     
     */
    public void setCOMReconV5(COMReconV5 value) {
        this.comReconV5 = value;
    }

    /**
     * Gets the value of the comReconNX property.
     * 
     * @return
     *     possible object is
     *     {@link COMReconNX }
     *     
     */
    public COMReconNX getCOMReconNX() {
        return comReconNX;
    }

    /**
     * Sets the value of the comReconNX property.
     * 
     * @param value
     *     allowed object is
     *     {@link COMReconNX }
     *     
     */
    public void setCOMReconNX(COMReconNX value) {
        this.comReconNX = value;
    }

    /**
     * Gets the value of the fileConversion property.
     * 
     * @return
     *     possible object is
     *     {@link FileConversion }
     *     
     */
    public FileConversion getFileConversion() {
        return fileConversion;
    }

    /**
     * Sets the value of the fileConversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileConversion }
     *     
     */
    public void setFileConversion(FileConversion value) {
        this.fileConversion = value;
    }

}
