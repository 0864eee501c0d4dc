// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class RelationshipQueryIterator {
	private final Iterator<Relationship> found;

	RelationshipQueryIterator(List<Relationship> found) {
		this.found = found.iterator();
	}

	public boolean hasNext() {
		return found.hasNext();
	}

	public Relationship next() {
		return found.next();
	}

	public void close() {
	}
}
