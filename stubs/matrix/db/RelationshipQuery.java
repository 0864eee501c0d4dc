// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Database;
import host.Where;
import matrix.util.MatrixException;
import matrix.util.StringList;

// a query of relationships by type pattern and where expression, in the vaults of either end
public class RelationshipQuery {
	private String vault = "*", type = "*", where = "";

	public void setVaultPattern(String vault) {
		this.vault = vault;
	}

	public void setRelationshipType(String type) {
		this.type = type;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public RelationshipQueryIterator getIterator(Context ctx, StringList select, short pageSize) throws MatrixException {
		Database db = ctx.getDatabase();
		List<Relationship> found = new ArrayList<>();
		for (Database.Rel r : db.relationships.values()) {
			if (Database.matches(type, r.type, false) && (Database.matches(vault, db.bus(r.from).vault, false)
				|| Database.matches(vault, db.bus(r.to).vault, false)) && Where.evaluate(db, r, where)) {
				found.add(new Relationship(r.id));
			}
		}
		return new RelationshipQueryIterator(found);
	}
}
