/*
 * Declares the PDM import contract: handlers for products, product instances, files and file
 * instances, then saveRequest and doImport, which takes a session and database adapter. Every
 * method returns a string array and may throw PdmException.
 */
package com.caltelix.xci.pdm.interfaces;

import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;

public interface IPdmImporter {

	String[] handlProduct(Product product) throws PdmException;

	String[] handlProductInst(Product parentProduct, ProductInst productInst, Product child) throws PdmException;

	String[] handlFile(XpdmFileObject file) throws PdmException;

	String[] handlFileInst(Product parentProduct, XpdmInstObject currInstObj, XpdmFileObject currFile)
			throws PdmException;

	String[] saveRequest() throws PdmException;

	String[] doImport(IPdmSession state, DBAdapter db) throws PdmException;

}
