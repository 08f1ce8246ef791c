package com.caltelix.xci.objmgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A name to value-and-type map backed by a Hashtable, so null names and null entries cannot be
 * stored. List values use the same braced format as object slots.
 */
public class PdmNameValueSet implements Map<String,PdmNameValueSet.PdmValue>, Serializable
{
    private static final long serialVersionUID = 7153196584861281695L;

    private final Map<String,PdmValue> table;

    public static class PdmValue implements Serializable
    {
        public   String    value;
        public   String    type;
    }

    public PdmNameValueSet()
    {
        table = new Hashtable<String,PdmValue>();
    }

    public PdmNameValueSet( final int initalCapacity )
    {
        table = new Hashtable<String,PdmNameValueSet.PdmValue>( initalCapacity );
    }

    /***
     * Get an array of strings from a ObjectManager compatible
     * slot list name
     * @param name The name of the slot to read
     * @return A String array with many strings in it or null if the slot value is null
     ***/
    public String[] getValueArray( final String name )
    {
        return getStringArrayFromValue( getValue( name ) );
    }
    
    /***
     * Get an array of strings from a ObjectManager compatible string
     * @param value An ObjectManager compatible string
     * @return A String array with many strings in it or null if the input parameter is null
     * @note This function filters empty entries
     ***/
    public static String[] getStringArrayFromValue( final String value )
    {
        // Reads entries as groups of three tokens "{", text, "}". Empty entries "{}"
        // are two tokens and are skipped.
        if( value == null )
            return null;
        final StringTokenizer        st     = new StringTokenizer( value, "{}", true );
        final List<String>           tokens = new ArrayList<String>();
        while( st.hasMoreTokens() )
        {
            final String trimmed = st.nextToken().trim();
            if( ( trimmed != null ) && !trimmed.isEmpty() )
                tokens.add( trimmed );
        }

        final List<String>           result = new ArrayList<String>();
        for( int i = 2; i < tokens.size(); i += 3 )
        {
            if( tokens.get( i - 2 ).equals( "{" ) && tokens.get( i - 1 ).equals( "}" ) )
            {
                i -= 1;
                continue;
            }
            String tmpValue = "";
            if( tokens.get( i - 2 ).equals( "{" ) && tokens.get( i ).equals( "}" ) )
                tmpValue = tokens.get( i - 1 );
            // Filter empty entries
            if( ( tmpValue != null ) && !tmpValue.isEmpty() )
                result.add( tmpValue );
        }

        return result.toArray( new String[result.size()] );
    }
    
    /***
     * Create a array like slot list entry
     * @param name The entry name
     * @param values A null, zero or many string array to be added to the slot
     **/
    public void setArray( final String name, final String[] values )
    {
        setArray( name, values, null );
    }
    
    public void setArray( final String name, final String[] values, final String type )
    {
        String tmpValue = "";
        // A null array stores an empty string; a null element inside the array is not accepted.
        for ( int i=0; (values != null) && ( i < values.length) ; i++)
        {
            tmpValue = tmpValue + " {" + values[i].trim() + "}";
        }
        set( name, tmpValue, type );
    }

    /**
     * Rebuilds the list from its parsed entries and adds one, so empty entries already present are
     * dropped. A null value adds an empty entry, and the type is always reset to "string".
     */
    public void appendValueToStringArray( final String name, final String value )
    {
        String tmpValue = "";
        final String[] values = getStringArrayFromValue( getValue( name ) );
        for ( int i=0; (values != null) && ( i < values.length) ; i++)
        {
            tmpValue = tmpValue + " {" + values[i].trim() + "}";
        }
        tmpValue = tmpValue + " {" + ((value == null) ? "" : value.trim()) + "}";
        this.set( name, tmpValue, "string" );
    }

    public boolean containsName( final String name )
    {
        return table.containsKey( name );
    }

    /**
     * Returns an empty string, never null, when the name is missing.
     */
    public String getValue( final String name )
    {
        String result = "";
        if ( table.containsKey( name ) )
        {
            final PdmValue tmp = table.get( name );
            if ( tmp == null )
                result = "";
            else
                result = tmp.value;
        }
        return result;
    }

    /**
     * Missing names give an empty type, not "string"; a stored null type is returned as null.
     */
    public String getType( final String name )
    {
        String result = "";
        if ( table.containsKey( name ) )
        {
            final PdmValue tmp = table.get( name );
            if ( tmp == null )
                result = "string";
            else
                result = tmp.type;
        }
        return result;
    }

    public void set( final String name, final String value )
    {
            set( name, value, null );
    }
    
    /**
     * A null or empty type is stored as "string"; the value may be null, and an existing entry is
     * replaced.
     */
    public void set( final String name, final String value, final String type )
    {
        final PdmValue tmp = new PdmValue();
        if( ( type == null ) || type.isEmpty() )
            tmp.type = "string";
        else
            tmp.type = type;
        tmp.value = value;
        table.put( name, tmp );
    }

    public List<String> getNames()
    {
        return new ArrayList<String>( table.keySet() );
    }

    @Override
    public boolean isEmpty()
    {
        return table.isEmpty();
    }

    @Override
    public int size()
    {
        return table.size();
    }

    @Override
    public boolean containsKey( final Object key )
    {
        return table.containsKey( key );
    }

    @Override
    public boolean containsValue( final Object value )
    {
        return table.containsValue( value );
    }

    @Override
    public PdmValue get( final Object key )
    {
        return table.get( key );
    }

    @Override
    public PdmValue put( final String key, final PdmValue value )
    {
        return table.put( key, value );
    }

    @Override
    public PdmValue remove( final Object key )
    {
        return table.remove( key );
    }

    @Override
    public void putAll( final Map<? extends String, ? extends PdmValue> t )
    {
        table.putAll( t );
    }

    @Override
    public void clear()
    {
        table.clear();
    }

    @Override
    public Set<String> keySet()
    {
        return table.keySet();
    }

    @Override
    public Set<Entry<String, PdmValue>> entrySet()
    {
        return table.entrySet();
    }

    @Override
    public Collection<PdmValue> values()
    {
        return table.values();
    }
}
