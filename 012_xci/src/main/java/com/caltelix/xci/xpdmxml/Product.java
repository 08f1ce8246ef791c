/*
 * Product node of the export model. On top of the file-object base it adds processing flags, an
 * enterprise item number and a list of extra name-value sets for its instances. The two exclusion
 * flags can only be switched on, while the 3D-part and ignore flags can be set either way. All
 * four flags start false, so an untouched product reports none of them.
 */
package com.caltelix.xci.xpdmxml;

import com.caltelix.xci.objmgr.PdmNameValueSet;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Product",
propOrder = {
})
public class Product extends XpdmFileObject
{
    private boolean bIs3DPart = false;
    // Starts empty and is never replaced, so it is never null. getAdditionalInstanceData hands out
    // this live list.
    private List<PdmNameValueSet> additionalInstanceData = new ArrayList<>();
	private boolean bCATProductExcluded = false;
	private boolean bTimeModifiedExcluded = false;
	private boolean bIgnoreExistingNotProvided = false;
	// Null until set; no format is enforced here.
	private String enterpriseItemNumber = null;


    protected Product()
    {
        super();
    }
    
    public boolean is3DPart()
    {
        return bIs3DPart;
    }
    
    public void set3DPart(final boolean bIs3DPart)
    {
        this.bIs3DPart = bIs3DPart;
    }

    public List<PdmNameValueSet> getAdditionalInstanceData()
    {
        return additionalInstanceData;
    }
    
    public void addAdditionalInstanceData(final PdmNameValueSet nameValue)
    {
        // Appends without checking for duplicates or null entries.
        additionalInstanceData.add(nameValue);
    }

	// A one-way switch: no method clears it again. The same holds for setTimeModifiedExcluded.
	public void setCATProductExcluded() {
		this.bCATProductExcluded = true;
	}
	
	public boolean isCATProductExcluded() {
		return bCATProductExcluded;
	}

	public void setTimeModifiedExcluded() {
		this.bTimeModifiedExcluded  = true;
	}
	
	public boolean isTimeModifiedExcluded() {
		return bTimeModifiedExcluded;
	}
	
	public boolean isIgnoreExistingNotProvided() {
		return bIgnoreExistingNotProvided;
	}
	
	public void setIgnoreExistingNotProvided(final boolean bIgnoreExistingNotProvided) {
		this.bIgnoreExistingNotProvided = bIgnoreExistingNotProvided;
	}

	public String getEnterpriseItemNumber() {
		return enterpriseItemNumber;
	}

	public void setEnterpriseItemNumber(final String enterpriseItemNumber) {
		this.enterpriseItemNumber = enterpriseItemNumber;
	}
}
