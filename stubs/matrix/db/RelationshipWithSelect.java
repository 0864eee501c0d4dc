// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipWithSelect extends Relationship {
	private final BusinessObjectWithSelect data;

	RelationshipWithSelect(Database db, Database.Rel rel, StringList select) throws MatrixException {
		super(rel.id);
		this.rel = rel;
		this.data = new BusinessObjectWithSelect(db, rel, select);
	}

	public String getSelectData(String key) {
		return data.getSelectData(key);
	}
}
