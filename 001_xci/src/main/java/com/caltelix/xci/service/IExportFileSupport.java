/*
 * Declares what an export needs from its environment: a web service connector, cache parameters
 * for a result object, document lookup, and downloads of assembly, part and drawing files by
 * object id. It also resolves the ids of Rep3D, Drawing and Product objects.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;

import java.io.File;

public interface IExportFileSupport {
  public TDXWsConnector getWebServiceConnector() throws EnoviaException;

  public FileCacheParams getFileCacheParams(String resultObjectId) throws XciException;

  public boolean hasDocuments(String objectId);

  public IEnoviaObject getDocument(String documentId, String ctx, String relId, String cad);

  public File downloadAssemblyFile(String objectId) throws XciException;

  public File downloadPartFile(String objectId) throws XciException;

  public File downloadDrawingFile(String objectId) throws XciException;

  public String getPowerbyPartId(Rep3D rep3D) throws XciException;

  public String getPowerbyDrawingId(Drawing drawing) throws XciException;
  
  public String getRestAssemblyFileId(Product product) throws XciException;
  
  /**
   * The fields are package-private and have no accessors, so only code in this package can set or
   * read them.
   */
  static class FileCacheParams {
    String actName;
    String actVersion;
    String actType;
    String actModified;
    String actRevision;
  }
}
