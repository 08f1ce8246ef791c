// Stand-in for the Enovia ADK type matrix.db.QueryIterator, not the real ADK.
package matrix.db;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Enovia ADK type matrix.db.QueryIterator, not the real ADK: walks the hits of
 * a Query.
 */
public class QueryIterator {

	private final Iterator<BusinessObjectWithSelect> hits;

	QueryIterator(List<BusinessObjectWithSelect> hits) {
		this.hits = hits.iterator();
	}

	public boolean hasNext() {
		return hits.hasNext();
	}

	public BusinessObjectWithSelect next() {
		return hits.next();
	}

	public void close() {
	}
}
