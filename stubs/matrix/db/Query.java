// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Database;
import host.Where;
import matrix.util.MatrixException;
import matrix.util.StringList;

// a query of business objects by type, name, revision, owner and vault patterns and a where expression
public class Query {
	private String vault = "*", type = "*", name = "*", revision = "*", owner = "*", where = "";
	private boolean expandType = false;

	public void setVaultPattern(String vault) {
		this.vault = vault;
	}

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public void setBusinessObjectName(String name) {
		this.name = name;
	}

	public void setBusinessObjectRevision(String revision) {
		this.revision = revision;
	}

	// also find objects of the types derived from the type pattern
	public void setExpandType(boolean expandType) {
		this.expandType = expandType;
	}

	public void setOwnerPattern(String owner) {
		this.owner = owner;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public QueryIterator getIterator(Context ctx, StringList select, short pageSize) throws MatrixException {
		Database db = ctx.getDatabase();
		List<BusinessObject> found = new ArrayList<>();
		for (Database.Bus b : db.objects.values()) {
			if (db.isType(type, b.type, expandType) && Database.matches(name, b.name, false)
				&& Database.matches(revision, b.revision, false) && Database.matches(owner, b.owner, false)
				&& Database.matches(vault, b.vault, false) && Where.evaluate(db, b, where)) {
				found.add(new BusinessObject(b.id));
			}
		}
		return new QueryIterator(found);
	}
}
