/*
 * Describes one file attached to an object: its location, format and display name go into the XML,
 * while size, dates and another id are held only in memory through @XmlTransient. The nested
 * Format pairs the format text with a geometry type attribute. prefixOrigDocument rewrites the
 * name and the location in place.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "File", 
propOrder = {
})
public class FileRef extends XpdmIdObject 
{
	// The XML Location element is kept in a field called fileName, which both setFileName and
	// prefixOrigDocument change.
	@XmlElement(name = "Location", required = true)
    private String fileName;
	
	@XmlElement(name = "Format", required = true)
    private Format format;
	
	@XmlElement(name = "Name", required = true)
	private String name;
	
	// JAXB skips transient fields, so this value and the three after it are lost on a round trip
	// through XML.
	@XmlTransient
	private Long fileSize;
	
	@XmlTransient
	private String lastModDate;
	
	@XmlTransient
	private String creationDate;
	
	@XmlTransient
	private String imanFileObid;

    protected FileRef()
    {
        super();
    }
    
    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(final String fileName)
    {
        this.fileName = fileName;
    }

    public Format getFormat()
    {
        // The lazy Format only appears through this getter. JAXB reads the field itself, so a
        // FileRef whose getter was never called marshals without a Format element.
        if (format == null)
        {
            format = new Format();
        }
        return format;
    }

    public void setFormat(final Format format)
    {
        this.format = format;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

	public Long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(final Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getLastModDate() {
		return lastModDate;
	}

	public void setLastModDate(final String lastModDate) {
		this.lastModDate = lastModDate;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(final String creationDate) {
		this.creationDate = creationDate;
	}

	public String getImanFileObid() {
		return imanFileObid;
	}

	public void setImanFileObid(final String imanFileObid) {
		this.imanFileObid = imanFileObid;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", 
    propOrder = {
        "content"
    })
	public static class Format
	{
    	// Becomes the text content of the Format element and is the only member listed in
    	// propOrder.
    	@XmlValue
		private String content;
    	
    	// By JAXB's default naming, this is written as an attribute called geometryType on the
    	// Format element.
    	@XmlAttribute
		private String geometryType;

		public String getContent() {
			return content;
		}

    	public void setContent(final String content) {
			this.content = content;
		}

    	public String getGeometryType() {
			return geometryType;
		}
    	
    	public void setGeometryType(final String geometryType) {
			this.geometryType = geometryType;
		}
	}
	
	// Prepended by prefixOrigDocument. Because it is static, JAXB does not bind it.
	private static final String ORIGINALDOCUMENT_PREFIX = "o"; 
	
    public void prefixOrigDocument() 
	{
		// Each call prepends the prefix again: a name of "a.pdf" becomes "oa.pdf", then "ooa.pdf"
		// on a second call. String concatenation turns a null name or location into "onull".
		this.name = ORIGINALDOCUMENT_PREFIX  + this.name;
		this.fileName = ORIGINALDOCUMENT_PREFIX  + this.fileName;
	}
}
