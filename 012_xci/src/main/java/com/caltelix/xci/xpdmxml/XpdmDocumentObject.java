/*
 * Abstract document base on top of the file object, adding a title, language, originator and a
 * list of extra file references beside the single inherited fileRef.
 */
package com.caltelix.xci.xpdmxml;

import java.util.ArrayList;
import java.util.List;

public abstract class XpdmDocumentObject extends XpdmFileObject
{	
    private String title;
    private String language;
	private String originator;
	/**
	 * Starts empty, and only addExtraFileRef and removeAllFileRef change it.
	 */
	private List<FileRef> fileRefList = new ArrayList<>();
    
    protected XpdmDocumentObject()
    {
        super();
    }
    
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
        return this.title;
	}

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
    }

    public String getOriginator()
    {
        return this.originator;
    }

    public void removeAllFileRef() {
    	// Clears the primary reference as well as the extra list. Afterwards getFileRef returns
    	// null and getExtraFileRefs returns an empty array.
    	this.setFileRef(null);
    	this.fileRefList.clear();
	}

	public void addExtraFileRef(final FileRef fileRef) {
		this.fileRefList.add(fileRef);
	}

	public FileRef[] getExtraFileRefs() {
		// Returns a new array on each call, so changes to it leave the list untouched, though the
		// FileRef objects themselves are shared.
		FileRef[] ret = new FileRef[this.fileRefList.size()];
		ret = this.fileRefList.toArray(ret);
		return ret;
	}
}
