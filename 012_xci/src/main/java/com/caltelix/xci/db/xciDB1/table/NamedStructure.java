/*
 * Maps the NAMED_STRUCTURE table, which links a part number and a structure name to a file name,
 * onto NamedStructureData objects. The create statement takes its column types from the adapter's
 * dictionary. Reads turn ResultSet rows into data objects, and lookups hand column and value
 * arrays, plus an optional row limit, to the adapter's query. Writes go row by row through
 * SqlUtil.upsertIgnoreNull, keyed on part number and name. Every method relies on the one
 * DBAdapter for the dictionary, the connection and the queries.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The first type argument is the row object and the second is the key type for get, a part number
 * and name pair.
 */
public class NamedStructure implements Table <NamedStructure.NamedStructureData, String[]>
{
    // Common
    private static final Logger log = LogManager.getLogger( NamedStructure.class );

    /**
     * These column names are used by the DDL, the row mapping, the upsert and the lookups, so
     * renaming one changes all of them.
     */
    private static final String NAME_COLUMN          = "NAME";
    private static final String V6_PARTNUMBER_COLUMN = "V6_PARTNUMBER";
    private static final String FILE_NAME_COLUMN     = "FILE_NAME";

    // Specific
    private final DBAdapter dbAdapter;

    // Constructor
    public NamedStructure( final DBAdapter dbAdapter )
    {
        super();
        this.dbAdapter = dbAdapter;
    }

    // Public methods
    @Override
    public String getTableName()
    {
        // The logical name is resolved through the dictionary, and every statement here uses the
        // resolved name.
        return dbAdapter.getDictionary().getFullTableName( "NAMED_STRUCTURE" );
    }

    @Override
    public String[] getColumnNames()
    {
        // The order is part number, name, file name, which is also the order of
        // NamedStructureData.getValues.
        String[] columns = new String[] {
                V6_PARTNUMBER_COLUMN
                ,NAME_COLUMN
                ,FILE_NAME_COLUMN
        };
        return columns;
    }

    public String[] getCreateStatements()
    {
        Dictionary dic = dbAdapter.getDictionary();
        StringBuilder query = new StringBuilder( 1024 );

        // Column types are read from dictionary keys rather than written inline. FILE_NAME is the
        // only column without NOT NULL.
        query.append( "CREATE TABLE " ).append( getTableName() ).append( " (" )
            .append( V6_PARTNUMBER_COLUMN )          .append( " " ).append( dic.get( "_!_DATATYPE_V6_ID" ) )    .append( " NOT NULL, " )
            .append( NAME_COLUMN )                   .append( " " ).append( dic.get( "_!_DATATYPE_NAME" ) )     .append( " NOT NULL, " )
            .append( FILE_NAME_COLUMN )              .append( " " ).append( dic.get( "_!_DATATYPE_FILE_NAME" ) );
            // The composite key makes part number plus name unique, and the upsert and
            // getXciFileNames rely on this.
            query.append( ", PRIMARY KEY (" ).append( V6_PARTNUMBER_COLUMN ).append( ", " ).append( NAME_COLUMN ).append( ")) " );

        String[] result = new String[ 1 ];
        result[ 0 ] = query.toString();
        return result;
    }

    public String[] getDropStatements()
    {
        return new String[] { "DROP TABLE " + getTableName() };
    }

    @Override
    public NamedStructureData getDataObject( final ResultSet resultSet ) throws SQLException
    {
        NamedStructureData data;
        // Only the two key columns go through the constructor, because fileName is the one mutable
        // field.
        data = new NamedStructureData( resultSet.getString( V6_PARTNUMBER_COLUMN ), resultSet.getString( NAME_COLUMN ) );
        data.fileName = resultSet.getString( FILE_NAME_COLUMN );

        return data;
    }

    @Override
    public NamedStructureData[] getDataObjects( final ResultSet resultSet ) throws SQLException
    {
        List< NamedStructureData > list = new ArrayList<>();

        while ( resultSet.next() )
            list.add( getDataObject( resultSet ) );

        // A result set with no rows gives an empty array, not null.
        return list.toArray( new NamedStructureData[ list.size() ] );
    }

    @Override
    public void persist( final NamedStructureData... datas ) throws DBException
    {
        // Here the key order is name then part number, and pk on the next lines must follow that
        // same order. This is the reverse of the order used in get.
        String[] tablePK     = { NAME_COLUMN, V6_PARTNUMBER_COLUMN };
        String[] nonPKFields = { FILE_NAME_COLUMN };

        try
        {
            for ( NamedStructureData data : datas )
            {
                Object[] pk      = { data.name, data.v6Partnumber };
                Object[] data_   = { data.fileName };

                if ( log.isDebugEnabled() )
                {
                    log.debug( "persist " + getTableName() + ": " + ArrayUtil.toString( false, data_ ) );
                    if ( log.isTraceEnabled() )
                        ArrayUtil.logValues( log, Level.TRACE, nonPKFields, data_ );
                }
                // Each item is its own upsert on the adapter's connection. An SQLException ends
                // the loop, so later items are not attempted.
                SqlUtil.upsertIgnoreNull( dbAdapter.getConnection(), getTableName(), tablePK, pk, nonPKFields, data_ );
            }
        }
        catch ( SQLException e )
        {
            throw new DBException( e );
        }
    }

    @Override
    public NamedStructureData[] get( final String[] ... keys ) throws DBException
    {
        String[] tablePK      = { V6_PARTNUMBER_COLUMN, NAME_COLUMN };
        // The results line up with keys by index. For example, two keys where only the second
        // matches give {null, row}.
        NamedStructureData[] results = new NamedStructureData[ keys.length ];

        for ( int i = 0; i < keys.length; i ++ )
        {
            // Each element of keys holds the part number and the structure name, and results[i]
            // holds the first match or null.
            Object[] pk = keys[ i ];
            // A limit of 1 keeps at most one row per key.
            NamedStructureData[] datas = dbAdapter.query( this, tablePK, pk, Integer.valueOf( 1 ) );
            results[ i ] = datas.length > 0 ? datas[ 0 ] : null;
        }

        return results;
    }

    public String[] getNamesForPartnumber( final String v6Partnumber ) throws DBException
    {
        String[] tablePK      = { V6_PARTNUMBER_COLUMN };
        Object[] pk = { v6Partnumber };
        
        // A null limit returns every structure name stored for the part number, in the order the
        // query yields them.
        NamedStructureData[] datas = dbAdapter.query( this, tablePK, pk, null );

        List< String > list = new ArrayList<>( datas.length );
        for ( int i = 0; i < datas.length; i ++ )
            list.add( datas[ i ].name );

        return list.toArray( new String[ list.size() ] );
    }

    public String getXciFileNames( final String v6Partnumber, final String vctName ) throws DBException
    {
        String[] tablePK      = { V6_PARTNUMBER_COLUMN, NAME_COLUMN };
        Object[] pk = { v6Partnumber, vctName };
        
        NamedStructureData[] datas = dbAdapter.query( this, tablePK, pk, null );

        // No limit is set, but the primary key allows at most one row for this pair, so the first
        // row is the whole answer. Null means no link is stored.
        return datas.length > 0 ? datas[ 0 ].fileName : null;
    }

    /**
     * Store vct file to BO links in DB
     * @param v6Partnumber part number identifying the node (in V6)
     * @param vctName name of the node structure (VCT)
     * @param fileName name of the BO file with named structure
     */
    public void storeNamedStructure( final String v6Partnumber, final String vctName, final String fileName )
            throws DBException
    {
        // Wraps the three values in a data object and sends it through persist, so it gets the
        // same upsert semantics.
        final NamedStructureData data = new NamedStructureData( v6Partnumber, vctName );
        data.fileName = fileName;
        persist( data );
    }
    
    /**
     * Class to fill with NamedStructure values
     * Has getValues() method to use with INSERT statement
     */
    public class NamedStructureData implements TableData< NamedStructure >
    {
        /**
         * The key fields are final because they identify the row. Only fileName may change before
         * persisting.
         */
        public final String v6Partnumber;
        public final String name;
        public       String fileName;

        public NamedStructureData( final String v6Partnumber, final String name )
        {
            super();
            this.v6Partnumber = v6Partnumber;
            this.name         = name;
        }

        @Override
        public NamedStructure getTable( final DBAdapter adapter )
        {
            // Returns the adapter's table instance, which need not be the outer instance that
            // created this object.
            return adapter.getNamedStructure();
        }

        @Override
        public Object[] getValues()
        {
            return new Object[] { v6Partnumber, name, fileName };
        }

        @Override
        public String toString()
        {
            // Calls the outer table's getTableName, so the text shows the dictionary-resolved name
            // followed by all three values.
            return getTableName() + ' ' + ArrayUtil.toString( getValues() );
        }
    }
}
