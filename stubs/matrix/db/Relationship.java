// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.Map;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.StringList;

// a relationship by id; a relationship has no name of its own, its name is its id
public class Relationship {
	protected final String id;
	protected Database.Rel rel;

	public Relationship(String id) {
		this.id = id;
	}

	public void open(Context ctx) throws MatrixException {
		rel = ctx.getDatabase().rel(id);
	}

	public BusinessObject getTo() {
		return new BusinessObject(rel.to);
	}

	public BusinessObject getFrom() {
		return new BusinessObject(rel.from);
	}

	public String getTypeName() {
		return rel.type;
	}

	public String getName() {
		return id;
	}

	public AttributeList getAttributes(Context ctx, boolean all) throws MatrixException {
		return attributes(ctx.getDatabase().rel(id));
	}

	static AttributeList attributes(Database.Item item) {
		AttributeList list = new AttributeList();
		for (Map.Entry<String, String> e : item.attributes.entrySet()) {
			list.add(new Attribute(e.getKey(), e.getValue()));
		}
		return list;
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context ctx, String[] ids, StringList select)
		throws MatrixException {
		RelationshipWithSelectList list = new RelationshipWithSelectList();
		for (String id : ids) {
			list.add(new RelationshipWithSelect(ctx.getDatabase(), ctx.getDatabase().rel(id), select));
		}
		return list;
	}
}
