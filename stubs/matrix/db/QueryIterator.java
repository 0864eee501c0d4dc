// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class QueryIterator {
	private final Iterator<BusinessObject> found;

	QueryIterator(List<BusinessObject> found) {
		this.found = found.iterator();
	}

	public boolean hasNext() {
		return found.hasNext();
	}

	public BusinessObject next() {
		return found.next();
	}

	public void close() {
	}
}
