/*
 * Models one named object as an ordered list of name/value slots, stored as text where an "@name"
 * line opens an object and each "{slot} value" line after it fills a slot. A slot can also hold a
 * list of brace-wrapped entries such as "{a} {b}". appendToSlotList builds that form and
 * getSlotListValues splits it back. Newlines in values are written as a placeholder and restored
 * by the getters.
 */
package com.caltelix.xci.objmgr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class ObjMgrObject
{
    private String  name = null;
    private Vector <ObjMgrSlot> slotList = new Vector <ObjMgrSlot> ();

    public ObjMgrObject(String name)
    {
        this.name = name;
    }
    
    public ObjMgrSlot addSlot(String slotName, String slotValue)
    {
        ObjMgrSlot newSlot;
        
        // A null value is stored as an empty string and values are trimmed. A slot that already
        // has this name is updated in place, so names stay unique.
        if ( slotValue == null ) slotValue = "";
        for ( int i=0; i< slotList.size(); i++ )
        {
            newSlot = slotList.elementAt(i);
            if ( newSlot.getName().equals(slotName) )
            {
                newSlot.setValue(slotValue.trim());
                return newSlot;
            }
        }
        newSlot = new ObjMgrSlot(slotName, slotValue.trim());
        slotList.add(newSlot);
        return newSlot;
    }
    
    public String getSlotValue(String slotName)
    {
        ObjMgrSlot newSlot;
        
        for ( int i=0; i< slotList.size(); i++ )
        {
            newSlot = slotList.elementAt(i);
            if ( newSlot.getName().equals(slotName) )
            {
                // Only the first slot with this name is read. The placeholder written by
                // ObjMgrSlot.write is turned back into newlines, so the result may span several
                // lines.
                return newSlot.getValue().replaceAll(ObjMgrSlot.END_OF_LINE_PLACE_HOLDER, "\n");
            }
        }
        return null;
    }

    /***
     * Get an array of strings from a ObjectManager compatible
     * slot list
     * @param slotName The name of the slot to read
     * @return A String array with many strings in it or null if the slot don't exist
     ***/
    public String[] getSlotListValues(String slotName)
    {
        String slotValue = getSlotValue (slotName);
        if ( slotValue == null ) return null;
        ArrayList <String> valueArray = new ArrayList <String> ();
        // Braces come back as their own tokens, so "{a} {b c}" yields "{", "a", "}", "{", "b c",
        // "}" once tokens are trimmed and blank ones dropped.
        StringTokenizer st = new StringTokenizer(slotValue, "{}", true);

        
        Vector <String> valueVector = new Vector <String> ();
        String entryValue = "";
        while (st.hasMoreTokens())
        {
            String tmpToken = st.nextToken();
            if ( !tmpToken.trim().equals("") )  valueVector.addElement(tmpToken.trim());
        }

        String tmpValue = null;
        for (int j=0; j<valueVector.size(); j++)
        {
            // A "{" opens an entry and "}" closes it. Text outside braces is ignored because
            // tmpValue is null there, an empty "{}" yields an empty string, and an entry that is
            // never closed is dropped.
            if ( valueVector.elementAt(j).equals("{"))
            {
                tmpValue = new String("");
            }
            else if ( valueVector.elementAt(j).equals("}"))
            {
                if ( tmpValue != null ) 
                {
                    valueArray.add(tmpValue.replaceAll(ObjMgrSlot.END_OF_LINE_PLACE_HOLDER, "\n"));
                    tmpValue = null;
                }
            }
            else
            {
                if ( tmpValue != null )
                {
                    tmpValue=valueVector.elementAt(j);
                }
            }
        }
        return valueArray.toArray(new String[valueArray.size()]);
    }

    
    public ObjMgrSlot appendToSlotList(String slotName, String newSlotValue)
    {
        ObjMgrSlot newSlot;
        
        for ( int i=0; i< slotList.size(); i++ )
        {
            newSlot = slotList.elementAt(i);
            if ( newSlot.getName().equals(slotName) )
            {
                // An existing value gets " {value}" appended, so the slot holds a brace list that
                // getSlotListValues can split. newSlotValue must be non-null because it is
                // trimmed.
                newSlot.setValue(newSlot.getValue() + " {" + newSlotValue.trim() + "}");
                return newSlot;
            }
        }
        newSlot = new ObjMgrSlot(slotName, "{" + newSlotValue.trim() + "}");
        slotList.add(newSlot);
        return newSlot;
    }
    
    public String getName()
    {
        return name;
    }
  
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns the live vector, so slots added through it skip the unique-name check in addSlot.
     */
    public Vector<ObjMgrSlot> getSlotList()
    {
        return slotList;
    }
    
    protected void write(BufferedWriter bw) throws IOException
    {
        bw.write("@" + name);
        bw.newLine();
        bw.flush();
        for (int i=0; i < slotList.size(); i++)
        {
            slotList.elementAt(i).write(bw);
        }
        // The blank line separates this object from the next. readLineToSlot ignores it on reading
        // because it has no tokens.
        bw.newLine();
        bw.flush();
    }
    
    protected void readLineToSlot(String aLine)
    {
        StringTokenizer st = new StringTokenizer (aLine, "{}", true);

        Vector <String> token = new Vector <String> ();
        while ( st.hasMoreTokens() )
        {
            String tmpToken = st.nextToken();
            if ( tmpToken.trim().length() > 0 ) token.addElement(tmpToken.trim());
        }
        
        // Only lines shaped "{name} rest" are taken. For "{DESC} {a} {b}" the name is DESC and the
        // later trimmed tokens are joined without spaces into "{a}{b}", which still splits into a
        // and b.
        if ( token.size() < 3 ) return;
        if ( ! token.elementAt(0).equals("{") ) return;
        if ( ! token.elementAt(2).equals("}") ) return;

        String slotName = token.elementAt(1);
        String slotValue = "";
        for ( int i=3; i< token.size(); i++ ) slotValue += token.elementAt(i);
        addSlot(slotName, slotValue);
    }
      
    public void removeSlot(String slotName)
    {
        // Walking backwards lets remove shift later elements without skipping any, so every slot
        // with this name is removed.
        for (int i=slotList.size()-1; i >= 0; i--)
        {
            if ( slotList.elementAt(i).getName().equals(slotName))
            {
                slotList.remove(i);
            }
        }
    }

    public String toString()
    {
        return ( (name != null) ? ("@" + name) : super.toString() );
    }
    
    public String toString( final String ...slotNames )
    {
        final StringBuilder  sb = new StringBuilder();
        sb.append( '@' ).append( name );

        for( final String slotName : slotNames )
        {
            for( final ObjMgrSlot slot : slotList )
                if( slotName.equals( slot.getName() ) )
                {
                    // Raw stored values are printed, so a value read from a file still shows the
                    // newline placeholder, unlike getSlotValue.
                    sb.append( '\n' ).append( slotName ).append( " = " ).
                       append( slot.getValue() );
                }
        }
        return sb.toString();
    }
}
