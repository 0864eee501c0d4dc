// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.StringList;

// a business object, by id or by type, name, revision and vault pattern (open finds it)
public class BusinessObject {
	private String id, type, name, revision;
	private final String vault;

	public BusinessObject(String id) {
		this.id = id;
		this.vault = null;
	}

	public BusinessObject(String type, String name, String revision, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
	}

	Database.Bus bus(Context ctx) throws MatrixException {
		return ctx.getDatabase().bus(id);
	}

	public void open(Context ctx) throws MatrixException {
		Database.Bus b = id != null ? bus(ctx) : ctx.getDatabase().find(type, name, revision, vault);
		if (b == null) {
			throw new MatrixException("business object '" + type + "' '" + name + "' '" + revision + "' not found in " + vault);
		}
		id = b.id;
		type = b.type;
		name = b.name;
		revision = b.revision;
	}

	public String getObjectId() {
		return id == null ? "" : id;
	}

	public String getTypeName() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	public Policy getPolicy(Context ctx) throws MatrixException {
		return new Policy(bus(ctx).policy);
	}

	public String getCreated(Context ctx) throws MatrixException {
		return bus(ctx).created;
	}

	public String getModified(Context ctx) throws MatrixException {
		return bus(ctx).modified;
	}

	public String getDescription(Context ctx) throws MatrixException {
		return bus(ctx).description;
	}

	// a Role or Group when the owner is one
	public User getOwner(Context ctx) throws MatrixException {
		String owner = bus(ctx).owner;
		Database.Admin a = ctx.getDatabase().admin("user", owner);
		String kind = a == null ? "person" : a.kind;
		return kind.equals("role") ? new Role(owner) : kind.equals("group") ? new Group(owner) : new User(owner);
	}

	// a User with an empty name when nobody holds the lock
	public User getLocker(Context ctx) throws MatrixException {
		return new User(bus(ctx).locker);
	}

	public StateList getStates(Context ctx) throws MatrixException {
		Database.Bus b = bus(ctx);
		StateList states = new StateList();
		for (String state : ctx.getDatabase().need("policy", b.policy).values("state")) {
			states.add(new State(state, state.equals(b.state)));
		}
		return states;
	}

	public BusinessObject getNextRevision(Context ctx) throws MatrixException {
		Database.Bus next = ctx.getDatabase().revision(bus(ctx), 1);
		return new BusinessObject(next == null ? "" : next.id);
	}

	public BusinessObject getPreviousRevision(Context ctx) throws MatrixException {
		Database.Bus previous = ctx.getDatabase().revision(bus(ctx), -1);
		return new BusinessObject(previous == null ? "" : previous.id);
	}

	public BusinessObjectAttributes getAttributes(Context ctx, boolean all) throws MatrixException {
		Database.Bus b = bus(ctx);
		return new BusinessObjectAttributes(Relationship.attributes(b), b.description);
	}

	public void setDescription(Context ctx, String description) throws MatrixException {
		Database.Bus b = bus(ctx);
		b.description = description;
		ctx.getDatabase().touch(b);
	}

	public void setAttributeValue(Context ctx, String name, String value) throws MatrixException {
		ctx.getDatabase().setAttribute(bus(ctx), name, value);
	}

	// creates the object in the vault given, owned by the context's user
	public void create(Context ctx, String policy) throws MatrixException {
		id = ctx.getDatabase().create(type, name, revision, vault, policy, ctx.getUser()).id;
	}

	public void remove(Context ctx) throws MatrixException {
		ctx.getDatabase().remove(bus(ctx));
	}

	// the formats of the object's policy
	public FormatList getFormats(Context ctx) throws MatrixException {
		FormatList formats = new FormatList();
		for (String format : ctx.getDatabase().need("policy", bus(ctx).policy).values("format")) {
			formats.add(new Format(format));
		}
		return formats;
	}

	public FileList getFiles(Context ctx, String format) throws MatrixException {
		FileList files = new FileList();
		for (String[] f : bus(ctx).files) {
			if (f[0].equals(format)) {
				files.add(new File(f[0], f[1]));
			}
		}
		return files;
	}

	// one entry per id, in the order of the ids
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context ctx, String[] ids, StringList select)
		throws MatrixException {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			list.add(new BusinessObjectWithSelect(ctx.getDatabase(), ctx.getDatabase().bus(id), select));
		}
		return list;
	}

	// the relationships of the object of the types matching relPattern: those whose to end is this
	// object when getTo is set, those whose from end is when getFrom is set; one level only
	public ExpansionWithSelect expandSelect(Context ctx, String relPattern, String typePattern, StringList objectSelect,
		StringList relSelect, boolean getTo, boolean getFrom, short recurse, short limit, boolean checkHidden)
		throws MatrixException {
		Database db = ctx.getDatabase();
		Database.Bus b = bus(ctx);
		RelationshipWithSelectList list = new RelationshipWithSelectList();
		for (Database.Rel r : db.relationships.values()) {
			Database.Bus other = db.bus(r.to.equals(b.id) ? r.from : r.to);
			if ((getTo && r.to.equals(b.id) || getFrom && r.from.equals(b.id)) && Database.matches(relPattern, r.type, false)
				&& Database.matches(typePattern, other.type, false)) {
				list.add(new RelationshipWithSelect(db, r, relSelect));
			}
		}
		return new ExpansionWithSelect(list);
	}
}
