/*
 * Builds the XML request file for a batch change-ownership job from five parallel arrays, writing
 * one changeownership element per index. The file is written into the work directory through the
 * shared input-file helper. The arrays start empty, so an untouched instance yields a root element
 * with no children.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

public class TSI3DXBatchClocTaskInput {

  /**
   * Entry i of each array describes one object, so the arrays are meant to be filled together in
   * the same order.
   */
  public String[] clocNames = new String[0];
  public String[] clocRevs = new String[0];
  public String[] clocTypes = new String[0];
  public String[] clocIds = new String[0];
  public String[] clocModes = new String[0];

  public static File createInputFile(String workDir, TSI3DXBatchClocTaskInput clocInput) throws XciException {
    String title = "TSI3DXBatchClocInput.createInputFile";
    Tasklogger.startFunction(title);
    try {
      String newLine = System.lineSeparator();
      StringBuilder content = new StringBuilder();
      content.append("<?xml version='1.0' encoding='UTF-8' ?>").append(System.lineSeparator());
      content.append("<TSI3DX request=\"getFiles\">").append(System.lineSeparator());
      // Stops at the shortest array: with three names but two revisions, only two elements are
      // written.
      for (int i = 0; i < clocInput.clocNames.length && i < clocInput.clocRevs.length && i < clocInput.clocTypes.length && i < clocInput.clocIds.length && i < clocInput.clocModes.length; i++) {
        content.append(
          "<changeownership " + "id=\"" + escapeXml(clocInput.clocNames[i]) + "\" " + "version=\"" + escapeXml(clocInput.clocRevs[i]) + "\" "
            + "type=\"" + escapeXml(clocInput.clocTypes[i]) + "\" " + "ident=\"" + escapeXml(clocInput.clocIds[i]) + "\" " + "mode=\""
            + escapeXml(clocInput.clocModes[i]) + "\"/>").append(newLine);
      }
      content.append("</TSI3DX>");

      return TSI3DXBatchInputUtil.writeInputFile(workDir, content.toString(), "clocv5v6_input.xml");
    } finally {
      Tasklogger.endFunction(title);
    }
  }

  // Escapes characters that would break an XML attribute value
  private static String escapeXml(String value) {
    // A null entry is written as the text null instead of raising an exception.
    if (value == null) {
      return "null";
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
}
