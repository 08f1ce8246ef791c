/*
 * Parses the result XML that a batch change-ownership job leaves in its work directory and logs
 * the job's information, warning and error messages. It turns each ChangeOwnership element into
 * one row object. processBatchResultFile reads the file and collects rows from the V5V6Master
 * result section first, then from the V6V5Master section. It tags each row with the matching mode
 * constant from the task class and finally walks every message element. The caller owns the list,
 * and the rows are appended to whatever it already holds.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TSI3DXBatchClocTaskResult {
  private static final Logger LOG = LogManager.getLogger(TSI3DXBatchClocTaskResult.class);

  /**
   * Filled from the attributes of the same names on a ChangeOwnership element. DOM getAttribute
   * gives an empty string, not null, when an attribute is absent.
   */
  public String type;
  public String v6Type;
  public String plmExternalID;
  public String majorVersion;
  public String minorVersion;
  public String oid;
  /**
   * Holds the full text content of the element, including the text of any nested elements.
   */
  public String notification;
  /**
   * One of the two mode constants from the task class, telling which result section the row came
   * from.
   */
  public String mode;

  public String toString() {
    // Produces, for example, P1 A 1[x42] for external ID P1, major A, minor 1 and oid x42. No
    // space separates the minor version from the bracket.
    return plmExternalID + " " + majorVersion + " " + minorVersion + "[" + oid + "]";
  }

  public static void processBatchResultFile(File workDir, List<TSI3DXBatchClocTaskResult> result) throws XciException {
    String title = TSI3DXBatchClocTaskResult.class.getSimpleName() + ".processBatchResultFile";
    Tasklogger.startFunction(title);
    try {
      File clocv5v6ResultFile = new File(workDir, "clocv5v6_result.xml");
      Document clocv5v6Document;
      // Any exception from reading or parsing is rethrown as an XciException that names the result
      // file and keeps the cause.
      try {
        clocv5v6Document = XmlUtil.readXmlDocument(clocv5v6ResultFile);
      } catch (Exception e) {
        throw new XciException("Error reading/parsing " + clocv5v6ResultFile.getName() + " " + e.getMessage(), e);
      }

      boolean isAllSuccess = true;
      List<String> failListEntries = new ArrayList<>();
      // A null list skips row collection entirely, but the message elements further down are still
      // logged.
      if (result != null) {
        NodeList clocNodeList = XmlUtil.getNodeList(clocv5v6Document, "/TSI3DX/ChangeOwnershipV5V6MasterResult/ChangeOwnership", null);
        if (clocNodeList != null) {
          LOG.info("Found " + clocNodeList.getLength() + " " + TSI3DXBatchClocTask.V5V6MASTER + " entries.");
          for (int i = 0; i < clocNodeList.getLength(); i++) {
            // The XPath selects only ChangeOwnership elements, so the cast to Element holds.
            Element changeOwnership = (Element) clocNodeList.item(i);
            TSI3DXBatchClocTaskResult rowResult = new TSI3DXBatchClocTaskResult();
            rowResult.oid = changeOwnership.getAttribute("Oid");
            rowResult.type = changeOwnership.getAttribute("type");
            rowResult.v6Type = changeOwnership.getAttribute("V6Type");
            rowResult.plmExternalID = changeOwnership.getAttribute("PLMExternalID");
            rowResult.majorVersion = changeOwnership.getAttribute("MajorVersion");
            rowResult.minorVersion = changeOwnership.getAttribute("MinorVersion");
            rowResult.notification = changeOwnership.getTextContent();
            rowResult.mode = TSI3DXBatchClocTask.V5V6MASTER;
            result.add(rowResult);
          }
        }
        clocNodeList = XmlUtil.getNodeList(clocv5v6Document, "/TSI3DX/ChangeOwnershipV6V5MasterResult/ChangeOwnership", null);
        if (clocNodeList != null) {
          LOG.info("Found " + clocNodeList.getLength() + " " + TSI3DXBatchClocTask.V6V5MASTER + " entries.");
          for (int i = 0; i < clocNodeList.getLength(); i++) {
            Element changeOwnership = (Element) clocNodeList.item(i);
            TSI3DXBatchClocTaskResult rowResult = new TSI3DXBatchClocTaskResult();
            rowResult.oid = changeOwnership.getAttribute("Oid");
            rowResult.type = changeOwnership.getAttribute("type");
            rowResult.v6Type = changeOwnership.getAttribute("V6Type");
            rowResult.plmExternalID = changeOwnership.getAttribute("PLMExternalID");
            rowResult.majorVersion = changeOwnership.getAttribute("MajorVersion");
            rowResult.minorVersion = changeOwnership.getAttribute("MinorVersion");
            rowResult.notification = changeOwnership.getTextContent();
            rowResult.mode = TSI3DXBatchClocTask.V6V5MASTER;
            result.add(rowResult);
          }
        }
      }

      if (!isAllSuccess) {
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("Failed to cloc all requested objects");
        for (String failListEntry : failListEntries) {
          errorMessage.append("\n").append(failListEntry);
        }
        throw new XciException(errorMessage.toString());
      }

      // The // step matches Information, Warning and Error elements at any depth under the root,
      // in document order. This covers both result sections and anywhere else in the file.
      NodeList infoNodes = XmlUtil.getNodeList(clocv5v6Document, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
      if (infoNodes != null) {
        LOG.info("Found " + infoNodes.getLength() + " info entries.");
        for (int i = 0; i < infoNodes.getLength(); i++) {
          Element infoElement = (Element) infoNodes.item(i);
          String infoTag = infoElement.getTagName();
          Node parentNode = infoElement.getParentNode();
          // Messages are prefixed with the id and version attributes of the element's direct
          // parent, not of the message element itself.
          String parentIdValue = XmlUtil.getAttributeFromNode(parentNode, "id");
          String parentVersionValue = XmlUtil.getAttributeFromNode(parentNode, "version");
          if ("Information".equals(infoTag)) {
            // For a parent with id P1, version A and text done, this logs P1 A: done. When the
            // version lookup gives null, only the id comes before the colon.
            String message = parentIdValue + (parentVersionValue == null ? "" : " " + parentVersionValue) + ": " + infoElement.getTextContent();
            LOG.info(message);
          } else if ("Warning".equals(infoTag)) {
            String message = parentIdValue + " " + (parentVersionValue == null ? "" : " " + parentVersionValue) + ": " + "Warning: " + infoElement.getTextContent();
            LOG.warn(message);
          } else if ("Error".equals(infoTag)) {
            String message = parentIdValue + " " + (parentVersionValue == null ? "" : " " + parentVersionValue) + ": " + "Error: " + infoElement.getTextContent();
            LOG.error(message);
          }
        }
      }
    } finally {
      Tasklogger.endFunction(title);
    }
  }
}
