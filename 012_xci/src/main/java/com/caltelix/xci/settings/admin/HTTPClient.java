package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>Java class for HTTPClient complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="HTTPClient">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ConnectionRequestTimeout" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0" default="15000"/>
 *         &lt;element name="ConnectTimeout" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0" default="15000"/>
 *         &lt;element name="SocketTimeout" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" minOccurs="0" default="50000"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HTTPClient", propOrder = {

})
public class HTTPClient {

    // Each timeout starts at its default, so an element missing from the XML keeps 15000, 15000 or
    // 50000. No getter falls back once a value is set to null.
    @XmlElement(name = "ConnectionRequestTimeout", defaultValue = "15000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger connectionRequestTimeout = DEFAULT_CONNECTIONREQUESTTIMEOUT;
    @XmlElement(name = "ConnectTimeout", defaultValue = "15000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger connectTimeout = DEFAULT_CONNECTTIMEOUT;
    @XmlElement(name = "SocketTimeout", defaultValue = "50000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger socketTimeout = DEFAULT_SOCKETTIMEOUT;

    /**
     * Gets the value of the connectionRequestTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    /**
     * Sets the value of the connectionRequestTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setConnectionRequestTimeout(BigInteger value) {
        this.connectionRequestTimeout = value;
    }

    /**
     * Gets the value of the connectTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the value of the connectTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setConnectTimeout(BigInteger value) {
        this.connectTimeout = value;
    }

    /**
     * Gets the value of the socketTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Sets the value of the socketTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSocketTimeout(BigInteger value) {
        this.socketTimeout = value;
    }

    // Built from strings into BigInteger to match xs:positiveInteger. A field started from these
    // shares the same immutable instance, which is fine because BigInteger never changes.
    public static final BigInteger DEFAULT_CONNECTIONREQUESTTIMEOUT = new BigInteger("15000");
    public static final BigInteger DEFAULT_CONNECTTIMEOUT = new BigInteger("15000");
    public static final BigInteger DEFAULT_SOCKETTIMEOUT = new BigInteger("50000");

}
