// Stand-in for the Enovia ADK type matrix.db.ExpansionIterator, not the real ADK.
package matrix.db;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Enovia ADK type matrix.db.ExpansionIterator, not the real ADK: walks the
 * relationships found by BusinessObject.getExpansionIterator.
 */
public class ExpansionIterator {

	private final Iterator<RelationshipWithSelect> hits;

	ExpansionIterator(List<RelationshipWithSelect> hits) {
		this.hits = hits.iterator();
	}

	public boolean hasNext() {
		return hits.hasNext();
	}

	public RelationshipWithSelect next() {
		return hits.next();
	}

	public void close() {
	}
}
