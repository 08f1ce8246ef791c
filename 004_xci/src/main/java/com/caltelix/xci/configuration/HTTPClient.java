/*
 * Holds three HTTP client timeout settings bound from XML by JAXB. The settings may appear in any
 * order and each one is optional.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HTTPClient", propOrder = {})
public class HTTPClient {

    // defaultValue feeds the generated schema, and JAXB applies it only to an element that is
    // present but empty. When the element is absent the getter returns null, so callers must
    // supply the fallback, such as 15000 here, themselves.
    @XmlElement(name = "ConnectionRequestTimeout", defaultValue = "15000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger connectionRequestTimeout;
    @XmlElement(name = "ConnectTimeout", defaultValue = "15000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger connectTimeout;
    @XmlElement(name = "SocketTimeout", defaultValue = "50000")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger socketTimeout;

    public BigInteger getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    public void setConnectionRequestTimeout(BigInteger value) {
        this.connectionRequestTimeout = value;
    }

    public BigInteger getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(BigInteger value) {
        this.connectTimeout = value;
    }

    public BigInteger getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(BigInteger value) {
        this.socketTimeout = value;
    }

}
