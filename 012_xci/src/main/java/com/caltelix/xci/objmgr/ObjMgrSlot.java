/*
 * Holds one named text value and writes it as a single "{name} value" line. Newlines become a
 * placeholder so the value never spans lines, and values near the size limit are shortened.
 */
package com.caltelix.xci.objmgr;

import java.io.BufferedWriter;
import java.io.IOException;

public class ObjMgrSlot
{
  private final int MAX_SLOT_SIZE = 60000;
  public static final String END_OF_LINE_PLACE_HOLDER = "@EOL@";
  private final String CUT_TEXT = "Cuted by TSI";

  private String name = null;
  private String value = null;
  
  protected ObjMgrSlot(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
  
  protected void write(BufferedWriter bw) throws IOException
  {
    if ( value == null) return;
    String tmpValue=value.replaceAll("\n", END_OF_LINE_PLACE_HOLDER);
    // Values longer than 59900 characters are cut. If a "}" occurs from index 59899 on, the text
    // is kept through it and a braced marker entry is added, so a brace list stays balanced.
    // Otherwise the text is cut at 59900 and the marker is appended bare.
    if ( tmpValue.length() > MAX_SLOT_SIZE - 100 )
    {
      int nextValid = tmpValue.indexOf("}", MAX_SLOT_SIZE - 101);
      if ( nextValid != -1 )
      {
        // we have to find a correct position in the list
        tmpValue = tmpValue.substring(0, nextValid+1) + "{"+CUT_TEXT+"}";
      }
      else
      {
        // we will loose the } at the end
        tmpValue = tmpValue.substring(0, MAX_SLOT_SIZE - 100) + CUT_TEXT;
      }      
    }
    bw.write("{" + name + "} " + tmpValue);
    bw.newLine();
    bw.flush();
  }
  
  public String toString()
  {
    return ( (name != null && value != null) ? ("{" + name + "} " + value) : super.toString() );
  }
  
}
