/*
 * Produces and maintains the external IDs (XIDs) that link PDM objects, documents and product
 * instances to rows in the database tables reached through the transaction context's adapter. Two
 * kinds of ID are built here: hex IDs from generateID, which encodes an OBID and pads it with the
 * key of an ExternalIDType, and XCI_-prefixed IDs made from an MD5 hash of 3DXML family, instance
 * or TNR data. The lookup methods query the DB first and generate an ID only when no stored one is
 * found. Several generators also register the new ID in the exist table. The getUniqueIDFrom3DX*
 * entry points either fill an object's empty external ID from these lookups or, when the object
 * already carries one, rewrite the stored IDs to match it.
 */
package com.caltelix.xci.xtgw;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.GenerateUniqueIdException;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;

import java.math.BigInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members; being abstract keeps it from being instantiated directly.
 */
public abstract class UniqueIDGenerationUtil
{

	/**
	 * Custom attribute set to TRUE on a ProductInst when its stored instance XID was found only by
	 * the looser lookup that ignores the parent subtype and name.
	 */
	private static final String XCI_INSTANCE_CHILD_CHANGED = "XCI_INSTANCE_CHILD_CHANGED";
	/**
	 * Target length for the FAMILY_* types in generateID.
	 */
	private static final int V6_FAMILY_ID_LENGTH = 32;
	/**
	 * Target length for the non-family types in generateID, and the padded length of every
	 * XCI_-prefixed XID built here.
	 */
	private static final int V6_ID_LENGTH = 40;
	private static final String XCI_PREFIX = "XCI_";
	/**
	 * Recognised by isGeneratedXID, but no method here produces IDs with this prefix.
	 */
	private static final String TCI_PREFIX = "TCI_";
	/**
	 * Joins the hashed parts of instance XIDs so that the unique info and the optional child order
	 * stay separate within the hashed string.
	 */
	private static final String XCI_SEPERATOR = "@@";
	public static final Logger LOG = LogManager.getLogger(UniqueIDGenerationUtil.class);

	/**
	 * Each constant pairs a padding key with a target length. generateID appends the key
	 * repeatedly to short hex strings, so the same OBID gives different IDs for different types.
	 * Keys have one or two characters, and two-character keys pad in steps of two.
	 */
	public static enum ExternalIDType
	{
		FASTENER_PRODUCT( "8F", V6_ID_LENGTH ),
		AUX_PRODUCT( "8A", V6_ID_LENGTH ),
		PRODUCT( "8", V6_ID_LENGTH ),
		REP3DINST( "5", V6_ID_LENGTH ),
		PRODUCTINST( "9", V6_ID_LENGTH ),

		REP3D( "6", V6_ID_LENGTH ),
		REP3DAGGR( "7", V6_ID_LENGTH ),
		DRAWINGINST( "A", V6_ID_LENGTH ),
		DRAWINGAGGR( "C", V6_ID_LENGTH ),
		DRAWING( "B", V6_ID_LENGTH ),

		DOCUMENT( "D", V6_ID_LENGTH ),

		GENERICDOCUMENT( "E", V6_ID_LENGTH ),
		DOCUMENTREFERENCERELATIONSHIP( "F", V6_ID_LENGTH ),

		FAMILY_PRODUCT( "0", V6_FAMILY_ID_LENGTH ),
		FAMILY_OTHER_FILE( "01", V6_FAMILY_ID_LENGTH ),
		FAMILY_CATPart_FILE( "1", V6_FAMILY_ID_LENGTH ),
		FAMILY_CATDrawing_FILE( "2", V6_FAMILY_ID_LENGTH ),
		FAMILY_JT_FILE( "3", V6_FAMILY_ID_LENGTH ),
		FAMILY_CATProduct_FILE( "4", V6_FAMILY_ID_LENGTH );

		final String key;
		final int length;

		ExternalIDType( String key, int length )
		{
			this.key = key;
			this.length = length;
		}

		/**
		 * Matches the extension case-insensitively. Any other extension, including null
		 * (equalsIgnoreCase returns false for null), yields FAMILY_OTHER_FILE.
		 */
		public static ExternalIDType buildFromFileExtension( String fileExtension )
		{
			if ( "CATPart".equalsIgnoreCase( fileExtension ) )
			{
				return UniqueIDGenerationUtil.ExternalIDType.FAMILY_CATPart_FILE;
			}
			else if ( "CATDrawing".equalsIgnoreCase( fileExtension ) )
			{
				return UniqueIDGenerationUtil.ExternalIDType.FAMILY_CATDrawing_FILE;
			}
			else if ( "JT".equalsIgnoreCase( fileExtension ) )
			{
				return UniqueIDGenerationUtil.ExternalIDType.FAMILY_JT_FILE;
			}
			else if ( "CATProduct".equalsIgnoreCase( fileExtension ) )
			{
				return UniqueIDGenerationUtil.ExternalIDType.FAMILY_CATProduct_FILE;
			}
			else
			{
				return UniqueIDGenerationUtil.ExternalIDType.FAMILY_OTHER_FILE;
			}
		}

		public int getIdLength()
		{
			return length;
		}

	};

	/**
	 * Builds a family-length ID from the item revision OBID alone. Unlike generateTcObjectXID, it
	 * neither reads nor writes the DB.
	 */
	public static String generateTcItemRevisionFamilyXID( String tcItemRevisionObid )
	{
		return generateID( tcItemRevisionObid, ExternalIDType.FAMILY_PRODUCT );
	}

	/**
	 * generate an external ID for XCI-PDM tables
	 * 
	 * @param context
	 *            transaction context
	 * @param partObid
	 *            part OBID
	 * @param docObid
	 *            document OBID
	 * @param documentFileExtension
	 *            document file extension
	 * @param documentName
	 *            document name
	 * @param documentType
	 *            document type
	 * @param documentSubtype
	 *            document subtype
	 * @return document unique external ID
	 */
	public static String generatePdmDocumentFamilyXID( TransactionContext context, String partObid, String docObid,
			String documentFileExtension, String documentName, String documentType, String documentSubtype )
	{
		// Stays null when the extension, name or type is missing, so callers get null back rather
		// than an exception.
		String foundDocumentFamilyXID = null;

		if ( documentFileExtension != null && documentName != null && documentType != null )
		{
			Document documentTable = context.getAdapter().getDocument();
			// First preference is a family XID already stored for this exact document OBID.
			foundDocumentFamilyXID = documentTable.getDocumentFamilyXIDForDocumentObid( docObid );
			if ( !StringUtil.isNullOrEmpty( foundDocumentFamilyXID ) )
			{
				LOG.debug( "found document family xid [{}] in DB fom document obid [{}]",
						foundDocumentFamilyXID, docObid );
				return foundDocumentFamilyXID;
			}

			// The extension decides which FAMILY_* key pads a generated ID. For example, CATPart
			// pads with 1 and an unknown extension pads with 01.
			ExternalIDType type = ExternalIDType.buildFromFileExtension( documentFileExtension );
			if ( partObid != null )
			{
				// Second preference ignores the document OBID. A document with another OBID but
				// the same part, name, type and subtype therefore reuses that stored family XID.
				foundDocumentFamilyXID = documentTable.getDocumentFamilyXID( partObid, documentName, documentType,
						documentSubtype );
				if ( !StringUtil.isNullOrEmpty( foundDocumentFamilyXID ) )
				{
					LOG.debug(
							"found document family xid [{}] in DB from part obid [{}] document name [{}] document type [{}] document subtype [{}]",
							foundDocumentFamilyXID, partObid, documentName, documentType, documentSubtype );
					return foundDocumentFamilyXID;
				}

				// The wildcard search runs only when PDM settings exist and define a non-empty
				// document revision separator.
				Pdm documentParameters = Settings.general().getPdm();
				if ( documentParameters != null && !StringUtil.isNullOrEmpty(
						documentParameters.getDocumentRevisionSeparator() ) )
				{
					foundDocumentFamilyXID = documentTable.getDocumentFamilyXIDWithNameWildcard( partObid, documentName,
							documentType, documentSubtype );
					if ( !StringUtil.isNullOrEmpty( foundDocumentFamilyXID ) )
					{
						LOG.debug(
								"found document family xid [{}] in DB from part obid [{}] document name with wildcard [{}%] document type [{}] document subtype [{}]",
								foundDocumentFamilyXID, partObid, documentName, documentType, documentSubtype );
						return foundDocumentFamilyXID;
					}
				}

				// The generated XID depends only on part, name and extension, so every document
				// sharing these three values gets the same ID. It is returned without being
				// written to the exist table.
				foundDocumentFamilyXID = generateID( partObid + documentName + documentFileExtension, type );
				LOG.debug( "generated document family xid [{}] for document [{}][{}][{}][{}]", foundDocumentFamilyXID,
						docObid, documentName, documentType, documentSubtype );
			}
			else
			{
				// Without a part OBID, the document's own OBID seeds the ID instead, and none of
				// the stored-XID lookups by part are tried.
				foundDocumentFamilyXID = generateID( docObid + documentName + documentFileExtension, type );
			}
		}
		return foundDocumentFamilyXID;
	}

	/**
	 * generate an object external ID for XCI-PDM tables
	 * 
	 * @param obid
	 *            object OBID
	 * @param xidSuffix
	 *            object external ID suffix
	 * @param type
	 *            object type
	 * @return external ID
	 */
	public static String generateTcObjectAlternativeXID( DBAdapter adapter, String obid, String xidSuffix,
			ExternalIDType type )
	{
		// The suffix is appended to the OBID before encoding, so one OBID with different suffixes
		// yields different XIDs, each registered through generateTcObjectXID.
		String generatedXID = generateTcObjectXID( adapter, obid + xidSuffix, type );

		return generatedXID;
	}

	/**
	 * generate an object external ID for XCI-PDM tables
	 * 
	 * @param obid
	 *            object OBID
	 * @param type
	 *            object type
	 * @return external ID
	 */
	public static String generateTcObjectXID( DBAdapter adapter, String obid, ExternalIDType type )
	{
		// After generating the XID, this method registers it through storeExistence with PDM given
		// as both owners, and then returns it.
		String generatedID = generateID( obid, type );
		// ensure XID is in exist table
		Exist existTable = adapter.getExist();
		existTable.storeExistence( generatedID, true, null, Exist.Owner.PDM, Exist.Owner.PDM );

		return generatedID;
	}

	/**
	 * Encodes id as a hex string of at most the type length. The platform-default bytes of id are
	 * read as one big-endian two's-complement number and printed in hex. A result that is too long
	 * is replaced by the MD5 hash of id, and a short one is padded with the type key. An empty id
	 * gives an empty byte array, which the BigInteger constructor rejects with
	 * NumberFormatException.
	 */
	private static String generateID( String id, ExternalIDType type )
	{
		int len = type.getIdLength();

		// For example, id "AB" has bytes 0x41 0x42 and prints as 4142. Each ASCII character adds
		// two hex digits, so ids longer than 16 ASCII characters take the MD5 path for family
		// types, and ids longer than 20 do so for the 40-length types.
		String HexString = String.format( "%X", new BigInteger( id.getBytes() ) );
		// if the generated hex id is longer than allowed, replace it by the MD5 hash of the id
		if ( HexString.length() > len )
		{
			HexString = HashUtil.generateMd5Hash( id );
		}
		// if the generated hex id is shorter as allowed, extend it with the key of the type
		for ( int x = HexString.length(); x < len; x = x + type.key.length() )
		{
			HexString = HexString + type.key;
		}
		// if the generated hex id is still longer than allow, cut it
		if ( HexString.length() > len )
		{
			HexString = HexString.substring( 0, len - 1 );
		}

		if ( LOG.isDebugEnabled() )
		{
			LOG.debug( "build hex string [" + HexString + "] from OBID: [" + id + "] for " + type + " (" + len + ")" );
		}

		return HexString;
	}

	/**
	 * get external ID of XCI-PDM instance
	 * 
	 * @param context
	 *            transaction context
	 * @param productInst
	 *            product instance
	 * @param parentOBID
	 *            parent OBID
	 * @param parentType
	 *            parent type
	 * @param parentSubtype
	 *            parent subtype
	 * @param parentName
	 *            parent name
	 * @param prefix
	 *            instance prefix
	 * @param sequenceNumber
	 *            instance sequence number
	 * @param relationOBID
	 *            relation OBID
	 * @param xidSuffix
	 *            external ID suffix
	 * @param includeChildren
	 *            also search without parent subtype and name
	 * @return XCI-PDM instance external ID
	 */
	public static String getTcInstanceXID( TransactionContext context, ProductInst productInst, String parentOBID,
			String parentType, String parentSubtype, String parentName, String prefix, String sequenceNumber,
			String relationOBID, String xidSuffix, boolean includeChildren )
	{
		// First looks up a stored instance XID by parent OBID, type, subtype, name and sequence
		// number. With includeChildren set, a second lookup drops subtype and name. A new XID is
		// generated from the relation OBID only when every lookup that ran finds nothing.
		ProductInstance productInstance = context.getAdapter().getProductInstance();

		String foundOBID = productInstance
				.getV6ProductInstanceId( parentOBID, parentType, parentSubtype, parentName, sequenceNumber );

		if ( includeChildren && StringUtil.isNullOrEmpty( foundOBID ) )
		{
			foundOBID = productInstance.getV6ProductInstanceId( parentOBID, parentType, sequenceNumber );
			if ( includeChildren && !StringUtil.isNullOrEmpty( foundOBID ) )
			{
				// Marks that the stored instance matched only once parent subtype and name were
				// ignored, since the strict lookup just above found nothing.
				productInst.getCustomAttrs().set( XCI_INSTANCE_CHILD_CHANGED, "TRUE" );
			}
		}

		if ( !StringUtil.isNullOrEmpty( foundOBID ) )
		{
			LOG.debug( "found v6 instance External ID '" + foundOBID + "'" );
			return foundOBID;
		}
		else
		{
			// prefix and xidSuffix only shape this generated case; a found XID is returned exactly
			// as stored.
			return generateTcInstanceXID( context, prefix, relationOBID, xidSuffix, includeChildren );
		}
	}

	/**
	 * generate XCI-PDM instance external ID
	 * 
	 * @param context
	 *            transaction context
	 * @param prefix
	 *            instance prefix
	 * @param childObjectOBID
	 *            child object OBID
	 * @return XCI-PDM instance external ID
	 */
	private static String generateTcInstanceXID( TransactionContext context, String prefix, String childObjectOBID,
			String xidSuffix, boolean includeChildren )
	{
		// Generates a PRODUCTINST XID from the relation OBID. It retries with numbered variants of
		// that OBID until the product instance table has no row for the candidate.
		String generatedID = null;
		boolean alreadyUsed = false;
		int count = 0;

		LOG.debug( "Relation OBID [" + childObjectOBID + "] for generation" );
		String idForGeneration = childObjectOBID;

		do
		{
			// With includeChildren set, the prefix is left out and only xidSuffix (if present) is
			// appended. Otherwise the prefix is appended, followed by any xidSuffix.
			if ( includeChildren )
			{
				if ( StringUtil.isNullOrEmpty( xidSuffix ) )
				{
					generatedID = generateTcObjectXID( context.getAdapter(), idForGeneration, ExternalIDType.PRODUCTINST );
				}
				else
				{
					generatedID = generateTcObjectAlternativeXID( context.getAdapter(), idForGeneration, xidSuffix,
							ExternalIDType.PRODUCTINST );
				}
			}
			else
			{
				if ( StringUtil.isNullOrEmpty( xidSuffix ) )
				{
					generatedID = generateTcObjectAlternativeXID( context.getAdapter(), idForGeneration, prefix,
							ExternalIDType.PRODUCTINST );
				}
				else
				{
					generatedID = generateTcObjectAlternativeXID( context.getAdapter(), idForGeneration,
							prefix + xidSuffix, ExternalIDType.PRODUCTINST );
				}
			}

			// check if the instance already exists
			Object[] instances = context.getAdapter().getProductInstance().get( new String[] { generatedID } );
			if ( instances[0] != null )
			{
				alreadyUsed = true;
				// find another generated xid in next trial
				idForGeneration = childObjectOBID + Integer.valueOf( count ).toString();
				count++;
				LOG.debug( "using ID for generation [" + idForGeneration + "]" );
			}
			else
			{
				alreadyUsed = false;
			}
		}
		while ( alreadyUsed );

		LOG.debug( "found no v6 instance External ID generated '" + generatedID + "'" );

		return generatedID;
	}

	/**
	 * Treats an ID as generated when it starts with XCI_, the prefix of the hash-based XIDs below,
	 * or with TCI_; null yields false. The update methods use this to decide whether the exist and
	 * operation-related tables must be renamed too.
	 */
	public static boolean isGeneratedXID( String externalID )
	{
		if ( externalID != null && externalID.startsWith( UniqueIDGenerationUtil.XCI_PREFIX ) )
		{
			if ( LOG.isDebugEnabled() )
			{
				LOG.debug( "[" + externalID + "] is a generated XID" );
			}
			return true;
		}

		if ( externalID != null && externalID.startsWith( UniqueIDGenerationUtil.TCI_PREFIX ) )
		{
			if ( LOG.isDebugEnabled() )
			{
				LOG.debug( "[" + externalID + "] is a old generated XID" );
			}
			return true;
		}

		return false;
	}

	public static String generateXIDFromTNR( TransactionContext context, String vplmtype, String id,
			String revisionName )
	{
		final String uniquePartial = vplmtype + id + revisionName;

		// The XID is XCI_ plus the MD5 hash of type, id and revision name, padded with Y up to 40
		// characters. If the hash has 32 characters, the result has 36 and four Y are added. The
		// family-info generators below pad with X instead.
		String xid = XCI_PREFIX + HashUtil.generateMd5Hash( uniquePartial );
		for ( int x = xid.length(); x < UniqueIDGenerationUtil.V6_ID_LENGTH; x++ )
		{
			xid = xid + "Y";
		}
		if ( xid.length() > UniqueIDGenerationUtil.V6_ID_LENGTH )
		{
			xid = xid.substring( 0, UniqueIDGenerationUtil.V6_ID_LENGTH - 1 );
		}

		if ( LOG.isTraceEnabled() )
		{
			LOG.trace( "build XID [" + xid + "] from family info [" + vplmtype + "][" + id + "][" + revisionName + "]" );
		}

		// ensure XID is in exist table
		Exist existTable = context.getAdapter().getExist();
		// Registered with TDX as both owners. The two flags are in the opposite positions from the
		// PDM call in generateTcObjectXID.
		existTable.storeExistence( xid, null, true, Exist.Owner.TDX, Exist.Owner.TDX );

		return xid;
	}

	/**
	 * create XCI unique ID by family info
	 * 
	 * @param context
	 *            transaction context
	 * @param revisionFamilyid
	 *            revision family id
	 * @param revisionIndex
	 *            revision index
	 * @return XCI unique ID from 3dxml family info
	 */
	private static String generateXIDFromFamilyInfo( TransactionContext context, String revisionFamilyid,
			String revisionIndex )
	{
		final String uniquePartial = revisionFamilyid + revisionIndex;

		// Same scheme as generateXIDFromTNR, but it hashes revision family id plus revision index
		// and pads with X. The same pair therefore always yields the same XID, whether or not it
		// was generated before.
		String xid = XCI_PREFIX + HashUtil.generateMd5Hash( uniquePartial );
		for ( int x = xid.length(); x < UniqueIDGenerationUtil.V6_ID_LENGTH; x++ )
		{
			xid = xid + "X";
		}
		if ( xid.length() > UniqueIDGenerationUtil.V6_ID_LENGTH )
		{
			xid = xid.substring( 0, UniqueIDGenerationUtil.V6_ID_LENGTH - 1 );
		}

		if ( LOG.isTraceEnabled() )
		{
			LOG.trace( "build XID [" + xid + "] from family info [" + revisionFamilyid + "][" + revisionIndex + "]" );
		}

		// ensure XID is in exist table
		Exist existTable = context.getAdapter().getExist();
		existTable.storeExistence( xid, null, true, Exist.Owner.TDX, Exist.Owner.TDX );

		return xid;
	}

	/**
	 * create XCI unique ID by instance family info
	 * 
	 * @param context
	 *            transaction context
	 * @param revisionFamilyid
	 *            revision family id
	 * @param revisionIndex
	 *            revision index
	 * @param uniqueInfo
	 *            instance unique info (internal id)
	 * @param childOrder
	 *            child order, may be null
	 * @return XCI instance unique ID from 3dxml instance family info
	 */
	private static String generateXIDFromFamilyInstInfo( TransactionContext context, String revisionFamilyid,
			String revisionIndex, String uniqueInfo, String childOrder )
	{
		// Parts are joined with @@, and the child-order part is left out entirely when null.
		// Family F, index 1 and info I5 hash as F1@@I5; with child order 3 they hash as F1@@I5@@3.
		final String uniquePartial = revisionFamilyid + revisionIndex + XCI_SEPERATOR + uniqueInfo
				+ ((childOrder == null) ? "" : (XCI_SEPERATOR + childOrder));

		String xid = XCI_PREFIX + HashUtil.generateMd5Hash( uniquePartial );
		for ( int x = xid.length(); x < UniqueIDGenerationUtil.V6_ID_LENGTH; x++ )
		{
			xid = xid + "X";
		}
		if ( xid.length() > UniqueIDGenerationUtil.V6_ID_LENGTH )
		{
			xid = xid.substring( 0, UniqueIDGenerationUtil.V6_ID_LENGTH - 1 );
		}

		if ( LOG.isDebugEnabled() )
		{
			LOG.debug( "build XID [" + xid + "] from inst family info [" + revisionFamilyid + "][" + revisionIndex
					+ "][" + uniqueInfo + "]" );
		}

		// ensure XID is in exist table
		Exist existTable = context.getAdapter().getExist();
		existTable.storeExistence( xid, null, true, Exist.Owner.TDX, Exist.Owner.TDX );

		return xid;
	}

	/**
	 * get the unique ID by revision family id and revision index from 3dxml
	 * family from DB V6 tables or generate new and store it in DB
	 * 
	 * @param context
	 *            transaction context
	 * @param xObject
	 *            3DXML object
	 * @return XCI ID
	 * @throws GenerateUniqueIdException
	 */
	public static String getV6ObjectXID( TransactionContext context, XpdmBusinessObject xObject )
			throws GenerateUniqueIdException
	{
		// Complete family info (id and index both non-empty) takes priority over TNR for every
		// object type. Only an XpdmDocumentObject lacking it falls back to TNR. Any other object
		// without complete family info ends in the exception at the bottom.
		String revisionFamilyId = xObject.getRevisionFamilyId();
		String revisionIndex = xObject.getRevisionIndex();

		String existV6XID = null;
		if ( !StringUtil.isNullOrEmpty( revisionFamilyId ) && !StringUtil.isNullOrEmpty( revisionIndex ) )
		{
			// Products and file objects each search their own table. Any other object with family
			// info skips the lookup and gets a freshly generated XID.
			if ( xObject instanceof Product )
			{
				// get existing XID from DB or generate XID
				existV6XID = context.getAdapter().getProduct().getExistingV6XidForFamilyInfo( revisionFamilyId,
						revisionIndex );
			}
			else if ( xObject instanceof XpdmFileObject )
			{
				existV6XID = context.getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo( revisionFamilyId,
						revisionIndex );
			}

			if ( StringUtil.isNullOrEmpty( existV6XID ) )
			{
				String generatedXID = UniqueIDGenerationUtil.generateXIDFromFamilyInfo( context, revisionFamilyId,
						revisionIndex );
				LOG.debug( "found no XID for family info [" + revisionFamilyId + "][" + revisionIndex
						+ "] - generated new XID [" + generatedXID + "]" );
				if ( StringUtil.isNullOrEmpty( generatedXID ) )
				{
					throw new GenerateUniqueIdException( "found no XID for " + xObject );
				}
				return generatedXID;
			}
			else
			{
				LOG.debug( "found XID [" + existV6XID + "] for family info [" + revisionFamilyId + "]["
						+ revisionIndex + "]" );
				return existV6XID;
			}
		}
		else if ( xObject instanceof XpdmDocumentObject )
		{
			String vplmtype = xObject.getCustomAttrs().getValue( "VPLMtyp" );
			String id = ((XpdmDocumentObject)xObject).getId();
			String revisionName = ((XpdmDocumentObject)xObject).getRevisionName();
			if ( StringUtil.isNullOrEmpty( vplmtype ) || StringUtil.isNullOrEmpty( id )
					|| StringUtil.isNullOrEmpty( revisionName ) )
			{
				throw new GenerateUniqueIdException( "required attributes for TNR info are missing: " + xObject );
			}
			else
			{
				// Lookup order for documents: exact type, id and revision first, then id and
				// revision ignoring type, and only then a new TNR-based XID.
				existV6XID = context.getAdapter().getDocument().getExistingV6ExternalIDForTNR( vplmtype, id,
						revisionName );
				if ( StringUtil.isNullOrEmpty( existV6XID ) )
				{
					existV6XID = context.getAdapter().getDocument().getExistingV6ExternalIDForNR( id, revisionName );
				}
				if ( StringUtil.isNullOrEmpty( existV6XID ) )
				{
					String generatedXID = UniqueIDGenerationUtil.generateXIDFromTNR( context, vplmtype, id,
							revisionName );
					LOG.debug( "found no XID for TNR info [" + vplmtype + "][" + id + "][" + revisionName
							+ "] - generated new XID [" + generatedXID + "]" );
					if ( StringUtil.isNullOrEmpty( generatedXID ) )
					{
						throw new GenerateUniqueIdException( "found no XID for " + xObject );
					}
					return generatedXID;
				}
				else
				{
					LOG.debug( "found XID [" + existV6XID + "] for family info [" + revisionFamilyId + "]["
							+ revisionIndex + "]" );
					return existV6XID;
				}
			}
		}
		// Reached when family info is incomplete and the object is not an XpdmDocumentObject.
		throw new GenerateUniqueIdException( "required attributes for family info [" + revisionFamilyId + "]["
				+ revisionIndex + "] are missing: " + xObject );
	}

	/**
	 * update the unique ID by revision family id and revision index from 3dxml
	 * family in DB V6 tables
	 * 
	 * @param context
	 *            transaction context
	 * @param xObject
	 *            3DXML object
	 */
	public static void updateV6ObjectXID( TransactionContext context, XpdmBusinessObject xObject )
			throws GenerateUniqueIdException
	{
		// Brings the DB in line with the XID the object already carries. It finds the XID the DB
		// holds for the object, renames it to the object's XID when they differ, and registers the
		// object's XID when the DB holds none.
		String familyId = xObject.getRevisionFamilyId();
		String familyIndex = xObject.getRevisionIndex();

		String newXID = xObject.getUniqueId().getExternalId();

		String existXID = null;
		// Set to false only when the XID was found by id and revision alone. That later selects
		// the NR update path, which also writes the family info.
		boolean useFamilyInfo = true;
		// Branch order matters: a Product always uses family info, and an XpdmDocumentObject
		// reaches the TNR branch only when its family id or index is empty.
		if ( xObject instanceof Product )
		{
			existXID = context.getAdapter().getProduct().getExistingV6XidForFamilyInfo( familyId, familyIndex );
		}
		else if ( xObject instanceof XpdmDocumentObject
				&& (StringUtil.isNullOrEmpty( familyId ) || StringUtil.isNullOrEmpty( familyIndex )) )
		{
			// no family info, use TNR
			String vplmtype = xObject.getCustomAttrs().getValue( "VPLMtyp" );
			String id = ((XpdmDocumentObject)xObject).getId();
			String revisionName = ((XpdmDocumentObject)xObject).getRevisionName();
			if ( StringUtil.isNullOrEmpty( vplmtype ) || StringUtil.isNullOrEmpty( id )
					|| StringUtil.isNullOrEmpty( revisionName ) )
			{
				throw new GenerateUniqueIdException( "required attributes for TNR info are missing: "
						+ xObject.getInternalId() );
			}
			else
			{
				// fall back to TNR
				existXID = context.getAdapter().getDocument().getExistingV6ExternalIDForTNR( vplmtype, id,
						revisionName );
			}
		}
		else if ( xObject instanceof XpdmFileObject )
		{
			// Unlike getV6ObjectXID, the id-and-revision fallback here runs after a family-info
			// miss, and it clears useFamilyInfo so the update below goes by NR.
			existXID = context.getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo( familyId, familyIndex );
			// TODO: check this code, why is the check for DocumentObject here
			if ( StringUtil.isNullOrEmpty( existXID ) && (xObject instanceof XpdmDocumentObject) )
			{
				// fall back to NR
				String id = ((XpdmDocumentObject)xObject).getId();
				String revisionName = ((XpdmDocumentObject)xObject).getRevisionName();
				existXID = context.getAdapter().getDocument().getExistingV6ExternalIDForNR( id, revisionName );
				useFamilyInfo = false;
			}

		}
		if ( !StringUtil.isNullOrEmpty( existXID ) )
		{
			// Nothing is changed when the DB already holds the same XID or when the object carries
			// none.
			if ( !StringUtil.isNullOrEmpty( newXID ) && !existXID.equals( newXID ) )
			{
				if ( xObject instanceof Product )
				{
					LOG.debug( "updating XID [" + newXID + "] for product family info [" + familyId + "]["
							+ familyIndex + "]" );
					// Product rows are renamed first. Then any document row keyed by the same
					// family info is moved to the same new XID, so both tables point to one ID.
					context.getAdapter().getProduct().updateV6ExternalID( existXID, newXID );
					// also update a document stored with the same family info
					String existDocXID = context.getAdapter().getDocument()
							.getExistingV6ExternalIDForFamilyInfo( familyId, familyIndex );
					if ( !StringUtil.isNullOrEmpty( existDocXID ) )
					{
						context.getAdapter().getDocument().updateV6ExternalID( existDocXID, newXID );
					}

				}
				else if ( xObject instanceof XpdmDocumentObject )
				{
					// For an NR match, the document is re-queried by id and revision and renamed.
					// The new XID is then given the family id and index through
					// updateV6FamilyInfo.
					if ( !useFamilyInfo )
					{
						// XID was found by NR
						String id = ((XpdmDocumentObject)xObject).getId();
						String revisionName = ((XpdmDocumentObject)xObject).getRevisionName();
						LOG.debug( "updating XID [" + newXID + "] for dataset NR info [" + id + "][" + revisionName
								+ "]" );

						String existNRXID = context.getAdapter().getDocument().getExistingV6ExternalIDForNR( id,
								revisionName );
						context.getAdapter().getDocument().updateV6ExternalID( existNRXID, newXID );

						LOG.debug( "updating Family [" + familyId + "][" + familyIndex + "] for new XID [" + newXID
								+ "]" );
						context.getAdapter().getDocument().updateV6FamilyInfo( newXID, familyId, familyIndex );
					}
					else
					{
						LOG.debug( "updating XID [" + newXID + "] for dataset family info [" + familyId + "]["
								+ familyIndex + "]" );
						// Prefers the row found by family info. When there is none, as after a TNR
						// match, the XID found earlier is renamed instead.
						String existDocXID = context.getAdapter().getDocument()
								.getExistingV6ExternalIDForFamilyInfo( familyId, familyIndex );
						context.getAdapter().getDocument().updateV6ExternalID(
								StringUtil.isNullOrEmpty( existDocXID ) ? existXID : existDocXID, newXID );
					}
				}
				else if ( xObject instanceof XpdmFileObject )
				{
					LOG.debug( "updating XID [" + newXID + "] for dataset family info [" + familyId + "]["
							+ familyIndex + "]" );
					String existDocXID = context.getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo( familyId,
							familyIndex );
					context.getAdapter().getDocument().updateV6ExternalID( existDocXID, newXID );
				}
				// The exist and operation-related tables are renamed only for XIDs carrying a
				// generated prefix, and only after the object tables have been updated.
				if ( isGeneratedXID( existXID ) )
				{
					context.getAdapter().getExist().updateGeneratedXID( existXID, newXID );
					context.getAdapter().getOperationRelated().updateGeneratedXID( existXID, newXID );
				}
			}
		}
		else
		{
			// store new XID in DB
			context.getAdapter().getExist().storeExistence( newXID, null, true, Exist.Owner.TDX, Exist.Owner.TDX );
		}

		return;
	}

	/**
	 * generate the unique ID for an object instance
	 */
	public static String getV6InstanceXID( TransactionContext context, XpdmInstObject xInstance, Product xParentObject,
			XpdmBusinessObject xChildObject ) throws GenerateUniqueIdException
	{
		// Resolves an instance XID from the parent's family info plus instance data, and generates
		// an XCI_ XID from the same data when no row is found. v4XIDPart2 is the optional extra
		// part fed to the hash: the child order for a ProductInst, or child id and revision for a
		// DocumentReferenceRelationship without an internal id.
		String xParentFamilyID = xParentObject.getRevisionFamilyId();
		String xParentFamilyIndex = xParentObject.getRevisionIndex();
		String internalID = xInstance.getId();

		String v4XIDPart2 = null;
		String existV6XID = null;
		if ( xInstance instanceof ProductInst )
		{
			v4XIDPart2 = ((ProductInst)xInstance).getChildOrder();
			// The child-order lookup runs only when a child order exists. The internal-id lookup
			// follows when there is no child order or the first lookup returned null.
			if ( v4XIDPart2 != null ) // TODO: v6 empty in inst+no inst
			{
				existV6XID = context.getAdapter().getProductInstance()
						.getExistingV6ExternalIDForFamilyInstInfoChildOrder( xParentFamilyID, xParentFamilyIndex,
								v4XIDPart2 );
			}
			if ( existV6XID == null )
			{
				existV6XID = context.getAdapter().getProductInstance()
						.getExistingV6ExternalIDForFamilyInstInfoNoChildOrder( xParentFamilyID, xParentFamilyIndex,
								internalID );
			}
		}
		else if ( xInstance instanceof DocumentReferenceRelationship )
		{
			String id = xChildObject.getId();
			String revisionName = xChildObject.getRevisionName();
			// With an internal id, v4XIDPart2 stays null and the hash uses the internal id alone.
			// Without one, child id and revision joined by a space (for example "DOC1 A") keep
			// generated XIDs distinct per referenced document.
			if ( StringUtil.isNullOrEmpty( internalID ) )
			{
				v4XIDPart2 = id + " " + revisionName;
			}
			existV6XID = context.getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(
					xParentFamilyID, xParentFamilyIndex, id, revisionName );
		}
		else if ( xInstance instanceof XpdmFileInst )
		{
			existV6XID = context.getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(
					xParentFamilyID, xParentFamilyIndex, internalID );
		}

		// generate XID for family info
		if ( StringUtil.isNullOrEmpty( existV6XID ) )
		{
			// Instance types other than the three handled above reach this point without any
			// lookup and are generated directly.
			existV6XID = UniqueIDGenerationUtil.generateXIDFromFamilyInstInfo( context, xParentFamilyID,
					xParentFamilyIndex, internalID, v4XIDPart2 );
			LOG.debug( "found no inst XID for family info [" + xParentFamilyID + "][" + xParentFamilyIndex + "]["
					+ internalID + "][" + v4XIDPart2 + "] - generated new XID [" + existV6XID + "]" );

			if ( StringUtil.isNullOrEmpty( existV6XID ) )
			{
				throw new GenerateUniqueIdException( "found no inst XID for " + xInstance + " under " + xParentObject );
			}
		}
		else
		{
			LOG.debug( "found inst XID [" + existV6XID + "] for family info [" + xParentFamilyID + "]["
					+ xParentFamilyIndex + "][" + internalID + "]" );
		}

		return existV6XID;
	}

	/**
	 * update the unique ID for an object instance
	 */
	public static void updateV6InstanceXID( TransactionContext context, XpdmInstObject xInstance,
			Product xParentObject, XpdmBusinessObject xChildObject )
	{
		// Instance counterpart of updateV6ObjectXID. It finds the stored instance XID, renames it
		// to the one the instance carries when they differ, and otherwise registers the instance's
		// XID.
		String xParentFamilyID = xParentObject.getRevisionFamilyId();
		String xParentFamilyIndex = xParentObject.getRevisionIndex();
		String internalID = xInstance.getId();
		String xChildFamilyID = xChildObject.getRevisionFamilyId();
		String xChildFamilyIndex = xChildObject.getRevisionIndex();

		// When this setting is on, instances match by parent family info and child order or
		// internal id only. When it is off, the child's family id and index must match too, so a
		// stored instance pointing to another child revision is not matched.
		boolean useXidFromOccId = Settings.general().getConversion().isUseXidFromOccId();

		String newXID = xInstance.getUniqueId().getExternalId();

		String existXID = null;
		String v4OCCID = null;
		if ( xInstance instanceof ProductInst )
		{
			v4OCCID = ((ProductInst)xInstance).getChildOrder();
			if ( useXidFromOccId )
			{
				if ( v4OCCID != null )
				{
					existXID = context.getAdapter().getProductInstance()
							.getExistingV6ExternalIDForFamilyInstInfoChildOrder( xParentFamilyID, xParentFamilyIndex,
									v4OCCID );
				}
				if ( existXID == null )
				{
					existXID = context.getAdapter().getProductInstance()
							.getExistingV6ExternalIDForFamilyInstInfoNoChildOrder( xParentFamilyID, xParentFamilyIndex,
									internalID );
				}
			}
			else
			{
				if ( v4OCCID != null )
				{
					existXID = context.getAdapter().getProductInstance()
							.getExistingV6ExternalIDForFamilyInstInfoChildOrder( xParentFamilyID, xParentFamilyIndex,
									v4OCCID, xChildFamilyID, xChildFamilyIndex );
				}
				if ( existXID == null )
				{
					existXID = context.getAdapter().getProductInstance()
							.getExistingV6ExternalIDForFamilyInstInfoNoChildOrder( xParentFamilyID, xParentFamilyIndex,
									internalID, xChildFamilyID, xChildFamilyIndex );
				}
			}
		}
		else if ( xInstance instanceof DocumentReferenceRelationship )
		{
			// A DocumentReferenceRelationship tries its internal id first and then the child's id
			// and revision, the same pair getV6InstanceXID uses for its lookup.
			if ( !StringUtil.isNullOrEmpty( internalID ) )
			{
				existXID = context.getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(
						xParentFamilyID, xParentFamilyIndex, internalID );
			}
			if ( StringUtil.isNullOrEmpty( existXID ) )
			{
				String id = xChildObject.getId();
				String revisionName = xChildObject.getRevisionName();
				existXID = context.getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(
						xParentFamilyID, xParentFamilyIndex, id, revisionName );
			}
		}
		else if ( xInstance instanceof XpdmFileInst )
		{
			existXID = context.getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(
					xParentFamilyID, xParentFamilyIndex, internalID );
		}

		if ( !StringUtil.isNullOrEmpty( existXID ) )
		{
			// As for objects, nothing changes when the stored XID equals the new one or the
			// instance carries none.
			if ( !StringUtil.isNullOrEmpty( newXID ) && !existXID.equals( newXID ) )
			{
				if ( xInstance instanceof ProductInst )
				{
					LOG.debug( "updating existing XID [" + existXID + "] to new XID [" + newXID + "]" );
					context.getAdapter().getProductInstance().updateV6ExternalID( existXID, newXID );
				}
				else if ( xInstance instanceof XpdmFileInst )
				{
					LOG.debug( "updating existing XID [" + existXID + "] to new XID [" + newXID + "]" );
					context.getAdapter().getDocumentInstance().updateV6ExternalID( existXID, newXID );
				}
				else if ( xInstance instanceof DocumentReferenceRelationship )
				{
					LOG.debug( "updating existing XID [" + existXID + "] to new XID [" + newXID + "]" );
					context.getAdapter().getDocumentInstance().updateV6ExternalID( existXID, newXID );
				}
				// Runs after the instance tables have been renamed, and only for XIDs carrying a
				// generated prefix.
				if ( isGeneratedXID( existXID ) )
				{
					context.getAdapter().getExist().updateGeneratedXID( existXID, newXID );
					context.getAdapter().getOperationRelated().updateGeneratedXID( existXID, newXID );
				}
			}
		}
		else
		{
			// store new XID in DB
			context.getAdapter().getExist().storeExistence( newXID, null, true, Exist.Owner.TDX, Exist.Owner.TDX );
		}

		return;
	}

	/**
	 * get the unique ID from an 3dxml object
	 * 
	 * @param context
	 *            transaction context
	 * @param xObject
	 *            3dxml object
	 * @return XCI-PDM unique ID
	 * @throws GenerateUniqueIdException
	 */
	public static String getUniqueIDFrom3DXObject( TransactionContext context, XpdmBusinessObject xObject )
			throws GenerateUniqueIdException
	{
		// An empty external ID means resolve or generate, then write the result back onto the
		// object. A present external ID is treated as authoritative: it is pushed into the DB and
		// returned unchanged.
		String externalID = xObject.getUniqueId().getExternalId();
		if ( StringUtil.isNullOrEmpty( externalID ) )
		{
			externalID = getV6ObjectXID( context, xObject );
			xObject.getUniqueId().setExternalId( externalID );
		}
		else
		{
			updateV6ObjectXID( context, xObject );
		}

		return externalID;
	}

	/**
	 * get the unique ID from an 3dxml object instance
	 * 
	 * @param context
	 *            transaction context
	 * @param xObjectInstance
	 *            instance
	 * @param xParent
	 *            parent object
	 * @param xChildObject
	 *            child object
	 * @return XCI-PDM unique ID
	 */
	public static String getUniqueIDFrom3DXObjectInstance( TransactionContext context, XpdmInstObject xObjectInstance,
			Product xParent, XpdmBusinessObject xChildObject ) throws GenerateUniqueIdException
	{
		// Same pattern for instances. Because of the emptiness check, updateV6InstanceXID receives
		// only a non-empty new XID from this caller.
		String externalID = xObjectInstance.getUniqueId().getExternalId();
		if ( StringUtil.isNullOrEmpty( externalID ) )
		{
			externalID = getV6InstanceXID( context, xObjectInstance, xParent, xChildObject );
			xObjectInstance.getUniqueId().setExternalId( externalID );
		}
		else
		{
			updateV6InstanceXID( context, xObjectInstance, xParent, xChildObject );
		}

		return externalID;
	}
}
