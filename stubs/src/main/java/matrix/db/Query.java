// Stand-in for the Enovia ADK type matrix.db.Query, not the real ADK.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.Query, not the real ADK: finds business objects of
 * the in-memory stand-in database by type, name, revision and vault patterns and a where
 * expression (see Where).
 */
public class Query {

	private String type = "*";
	private String name = "*";
	private String revision = "*";
	private String vaultPattern = "*";
	private String where = "";
	private boolean expandType = false;
	private short objectLimit = 0;

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public void setBusinessObjectName(String name) {
		this.name = name;
	}

	public void setBusinessObjectRevision(String revision) {
		this.revision = revision;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public void setExpandType(boolean expandType) {
		this.expandType = expandType;
	}

	public void setVaultPattern(String vaultPattern) {
		this.vaultPattern = vaultPattern;
	}

	public void setObjectLimit(short objectLimit) {
		this.objectLimit = objectLimit;
	}

	/**
	 * Runs the query; the hits carry the given selects. A limit of 0 or less means no limit.
	 */
	public QueryIterator getIterator(Context context, StringList selects, short limit) throws MatrixException {
		context.checkConnected();
		int max = Math.min(objectLimit > 0 ? objectLimit : Integer.MAX_VALUE, limit > 0 ? limit : Integer.MAX_VALUE);
		List<BusinessObjectWithSelect> hits = new ArrayList<>();
		for (Store.Entry e : Store.DB.objects()) {
			if (hits.size() >= max) {
				break;
			}
			if (Store.DB.typeMatches(e.basics.get("type"), type == null ? "*" : type, expandType)
					&& Store.matches(e.basics.get("name"), name, false)
					&& Store.matches(e.basics.get("revision"), revision, false)
					&& Store.matches(e.basics.get("vault"), vaultPattern, false)
					&& Where.matches(where, e)) {
				hits.add(new BusinessObjectWithSelect(e, selects));
			}
		}
		return new QueryIterator(hits);
	}
}
