package com.caltelix.xci.objmgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectManager
{
    private static final Logger logger = LogManager.getLogger(ObjectManager.class);
    private Map<String, ObjMgrObject> objectList;
    /**
     * Next number used for unnamed objects; kept above any numeric name read from a file so
     * generated names do not collide.
     */
    private int index = 0;
    
    public ObjectManager()
    {
        init();
    }

    public Collection<ObjMgrObject> getObjectList()
    {
        return this.objectList.values();
    }
    
    private void init()
    {
        objectList = new LinkedHashMap<String, ObjMgrObject>();
        index = 0;
    }
    
    public ObjMgrObject addObject()
    {
        String nM;
        ObjMgrObject newObject;


        Integer myInt;
        myInt = index;
        index++;
        nM = myInt.toString();
        newObject = new ObjMgrObject(nM);
        objectList.put(nM, newObject);
        return newObject;
    }

    /**
     * Returns the existing object if the name is already present, so reading the same name twice
     * merges the slots into one object.
     */
    public ObjMgrObject addObject(String objectName)
    {
        ObjMgrObject objectMgrObject = getObject(objectName);
        if (objectMgrObject != null)
        {
            return objectMgrObject;
        }
        else
        {
            objectMgrObject = new ObjMgrObject(objectName);
            objectList.put(objectName, objectMgrObject);
            
            return objectMgrObject;
        }
    }
    
    public ObjMgrObject getObject(String objectName)
    {
        return objectList.get(objectName);
    }

    /**
     * Returns the first object, in insertion order, whose slot equals the value exactly after
     * newline decoding; null arguments give null.
     */
    public ObjMgrObject getObjectBySlotValue(String slotName, String slotValue)
    {
        if (slotName == null) return null;
        if (slotValue == null) return null;
        
        for (ObjMgrObject om: objectList.values() )
        {
            String tmpSlotValue = om.getSlotValue(slotName);
            if (tmpSlotValue == null) continue;
            if (tmpSlotValue.equals(slotValue)) return om;
        }
        
        return null;
    }

    // get object where SLOT is a list and where the wanted value exist in this list
    /***
     * Get an object where a specified SLOT, which is internally a list,
     * contain a given value
     * @param slotName The name of the SLOT. This SLOT is expected to be a list.
     * @param slotValue The value to find in the SLOT
     * @return The object from ObjectManager which hold the objects with belong slotName and slotValue
     ***/
    public ObjMgrObject getObjectBySlotListValue(String slotName, String slotValue)
    {
        if (slotName == null) return null;
        if (slotValue == null) return null;
        
        for (ObjMgrObject om: objectList.values() )
        {
            String[] slotList = om.getSlotListValues(slotName);
            if (slotList == null) continue;
            for ( int i=0; i < slotList.length; i++)
            {
                if ( slotList[i].equals(slotValue))
                {
                    return om;
                }
            }
        }
        
       return null;
    }
    
    /**
     * The stream uses the platform default character encoding; the file is closed even if writing
     * fails.
     */
    public void write(String outFile) throws IOException
    {
        try ( final FileOutputStream fos = new FileOutputStream(new File(outFile)) )
        {
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter      bw = new BufferedWriter(osw);
    
            for (ObjMgrObject om: objectList.values() )
            {
                om.write(bw);
            }
            bw.newLine();
            bw.newLine();
            bw.flush();
        }
    }
    
    public void write(BufferedWriter bw) throws IOException
    {
        for (ObjMgrObject om: objectList.values() )
        {
            om.write(bw);
        }
        bw.newLine();
        bw.newLine();
        bw.flush();
    }
    
    /***
     * Convert the loaded object manager to a string
     * @return the converted object manager as string
     ***/
    public String convertToString()
    {
        // Any write error is only printed, so a partial string may be returned.
        StringWriter  stringWriter   = new StringWriter();
        BufferedWriter bufferedWriter = new BufferedWriter( stringWriter );
        try
        {
            write( bufferedWriter );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        return stringWriter.toString();
    }
    
    /**
     * Always clears the current objects first, even when the name is null or the file cannot be
     * read; read errors are logged, not thrown.
     */
    public void read(String inFile)
    {
        init();
        if ( inFile != null )
        {
            try ( final FileInputStream fis = new FileInputStream(new File(inFile)))
            {
                final InputStreamReader isr = new InputStreamReader(fis);
                try ( final BufferedReader br = new BufferedReader(isr) )
                {
                    readOmFromReader( br );
                }
            }
            catch (IOException e)
            {
                logger.warn( "file '" + inFile + "' could not be read", e );
            }
        }
    }

    /***
     * Read the given string as it would be a an object manager file
     * and parse the objects in there
     * @param plainOmString The string-content to be parsed
     ***/
    public void readFromString(String plainOmString)
    {
        // Like read, existing content is discarded before parsing, and a null string leaves the
        // manager empty.
        init();
        if ( plainOmString != null )
        {
            try( final BufferedReader br = new BufferedReader( new StringReader( plainOmString ) ) )
            {
                readOmFromReader( br );
            }
            catch (IOException e)
            {
                logger.warn( "OM String '" + plainOmString + "' could not be read", e);
            }
        }
    }
    
    /***
     * Read the given stream as it would be a an object manager file
     * and parse the objects in there
     * @param objectManagerReader The object manager fragment as stream
     * @throws IOException if the stream could not be read
     ***/
    private void readOmFromReader(final BufferedReader objectManagerReader) throws IOException
    {
        String aLine = objectManagerReader.readLine();
        ObjMgrObject actObject = null;
        
        while ( aLine != null )
        {
            // An empty line gets the value 0 here so it is passed to the current object, which
            // ignores it.
            char firstChar = 0;
            if ( aLine.length() > 0 ) firstChar = aLine.charAt(0);
            
            if ( firstChar == '@' )
            {
                // A line that is only "@" or "@ " is ignored, and the slots that follow still go
                // to the previous object.
                String actName = aLine.substring(1).trim();
                if ( actName.length() > 0 )
                {
                    actObject = addObject(actName);
                    try
                    {
                        // take care that we don't take an existing ID
                        int tmpInt = Integer.parseInt(actName);
                        if ( index <= tmpInt )
                        {
                            index = tmpInt+1;
                        }
                    }
                    catch(NumberFormatException nfe)
                    {
                        // is is not an integer
                        // but this is ok
                        if ( logger.isTraceEnabled() ) logger.trace( "expected parsing exception", nfe ); 
                    }
                }
            }
            else
            {
                // Slot lines before the first "@" line have no object and are dropped.
                if ( actObject != null )
                {
                    actObject.readLineToSlot(aLine);
                }
            }
            
            aLine = objectManagerReader.readLine();
        }

    }
    
    public void removeAll()
    {
        objectList.clear();
    }
 
}
