// Stand-in for the Enovia ADK type matrix.db.RelationshipQueryIterator, not the real ADK.
package matrix.db;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Enovia ADK type matrix.db.RelationshipQueryIterator, not the real ADK: walks
 * the relationships found by a relationship query.
 */
public class RelationshipQueryIterator {

	private final Iterator<RelationshipWithSelect> hits;

	RelationshipQueryIterator(List<RelationshipWithSelect> hits) {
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
