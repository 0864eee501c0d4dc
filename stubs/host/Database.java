// Stand-in for the PLM host: its database, held in memory. Written from the callers in this
// project (the MQL they send and the matrix.db calls they make), not from the real host.
package host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class Database {

	public static final String[] KINDS = { "attribute", "type", "relationship", "policy", "format", "store",
		"location", "person", "role", "group", "program", "vault", "interface", "rule" };

	public final List<Admin> admins = new ArrayList<>();
	public final Map<String, Bus> objects = new LinkedHashMap<>();
	public final Map<String, Rel> relationships = new LinkedHashMap<>();

	// pending checkin jobs of the file collaboration stand-in, by job id
	public final Map<String, List<String[]>> jobs = new HashMap<>();

	private int counter = 0;

	// an admin object: its clauses in the order given and its properties ("P value V" or "P to KIND TARGET")
	public static class Admin {
		public final String kind, name;
		public final List<String[]> clauses = new ArrayList<>();
		public final List<String> properties = new ArrayList<>();

		Admin(String kind, String name) {
			this.kind = kind;
			this.name = name;
		}

		public List<String> values(String clause) {
			List<String> values = new ArrayList<>();
			for (String[] c : clauses) {
				if (c[0].equals(clause)) {
					values.add(c[1]);
				}
			}
			return values;
		}
	}

	// what business objects and relationships share
	public static class Item {
		public String id, type;
		public final Map<String, String> attributes = new LinkedHashMap<>();
		public final List<String> interfaces = new ArrayList<>();
	}

	public static class Bus extends Item {
		public String name, revision, vault, policy, owner, locker = "", state, description = "", created, modified;
		// per file: format, name, store, size, modified, location file
		public final List<String[]> files = new ArrayList<>();
	}

	public static class Rel extends Item {
		public String from, to;
	}

	public static String now() {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", java.util.Locale.US).format(new Date());
	}

	public synchronized String newId() {
		return String.valueOf(++counter);
	}

	// kind "user" is any person, role or group
	public Admin admin(String kind, String name) {
		for (Admin a : admins) {
			if (a.name.equals(name) && (a.kind.equals(kind) || "user".equals(kind)
				&& (a.kind.equals("person") || a.kind.equals("role") || a.kind.equals("group")))) {
				return a;
			}
		}
		return null;
	}

	public Admin need(String kind, String name) throws MatrixException {
		Admin a = admin(kind, name);
		if (a == null) {
			throw new MatrixException(kind + " '" + name + "' does not exist");
		}
		return a;
	}

	public Admin add(String kind, String name) throws MatrixException {
		if (admin(kind, name) != null) {
			throw new MatrixException(kind + " '" + name + "' already exists");
		}
		Admin a = new Admin(kind, name);
		admins.add(a);
		return a;
	}

	public Bus bus(String id) throws MatrixException {
		Bus b = objects.get(id);
		if (b == null) {
			throw new MatrixException("business object '" + id + "' does not exist");
		}
		return b;
	}

	public Rel rel(String id) throws MatrixException {
		Rel r = relationships.get(id);
		if (r == null) {
			throw new MatrixException("connection '" + id + "' does not exist");
		}
		return r;
	}

	public Bus find(String type, String name, String revision, String vaultPattern) {
		for (Bus b : objects.values()) {
			if (b.type.equals(type) && b.name.equals(name) && b.revision.equals(revision)
				&& (vaultPattern == null || matches(vaultPattern, b.vault, false))) {
				return b;
			}
		}
		return null;
	}

	public Bus find(String type, String name, String revision) throws MatrixException {
		Bus b = find(type, name, revision, null);
		if (b == null) {
			throw new MatrixException("business object '" + type + "' '" + name + "' '" + revision + "' does not exist");
		}
		return b;
	}

	// a new object gets every attribute of its type (and of the types it is derived from)
	public Bus create(String type, String name, String revision, String vault, String policy, String owner)
		throws MatrixException {
		Admin pol = need("policy", policy);
		need("vault", vault);
		if (find(type, name, revision, null) != null) {
			throw new MatrixException("business object '" + type + "' '" + name + "' '" + revision + "' already exists");
		}
		Bus b = new Bus();
		for (Admin t = need("type", type); t != null; t = derived(t)) {
			for (String attr : t.values("attribute")) {
				b.attributes.putIfAbsent(attr, String.join("", need("attribute", attr).values("default")));
			}
		}
		b.id = newId();
		b.type = type;
		b.name = name;
		b.revision = revision;
		b.vault = vault;
		b.policy = policy;
		b.owner = owner;
		List<String> states = pol.values("state");
		b.state = states.isEmpty() ? "" : states.get(0);
		b.created = b.modified = now();
		objects.put(b.id, b);
		return b;
	}

	public Rel connect(String type, Bus from, Bus to) throws MatrixException {
		Rel r = new Rel();
		for (String attr : need("relationship", type).values("attribute")) {
			r.attributes.put(attr, String.join("", need("attribute", attr).values("default")));
		}
		r.id = newId();
		r.type = type;
		r.from = from.id;
		r.to = to.id;
		relationships.put(r.id, r);
		return r;
	}

	public void remove(Bus b) {
		objects.remove(b.id);
		relationships.values().removeIf(r -> r.from.equals(b.id) || r.to.equals(b.id));
	}

	public void setAttribute(Item item, String name, String value) throws MatrixException {
		if (!item.attributes.containsKey(name)) {
			throw new MatrixException("attribute '" + name + "' is not on " + item.type + " " + item.id);
		}
		item.attributes.put(name, value);
		touch(item);
	}

	public void touch(Item item) {
		if (item instanceof Bus) {
			((Bus) item).modified = now();
		}
	}

	// records a file of the object; a file of the same format and name is replaced
	public void checkin(Bus b, String format, String name, long size, String location) throws MatrixException {
		List<String> stores = need("policy", b.policy).values("store");
		b.files.removeIf(f -> f[0].equals(format) && f[1].equals(name));
		b.files.add(new String[] { format, name, stores.isEmpty() ? "" : stores.get(0), String.valueOf(size), now(), location });
		touch(b);
	}

	Admin derived(Admin type) {
		List<String> parents = type.values("derived");
		return parents.isEmpty() ? null : admin("type", parents.get(0));
	}

	// type is the pattern, or derived from it when expand is set
	public boolean isType(String pattern, String type, boolean expand) {
		for (Admin t = admin("type", type); ; type = t.name) {
			if (matches(pattern, type, false)) {
				return true;
			}
			t = t == null ? null : derived(t);
			if (!expand || t == null) {
				return false;
			}
		}
	}

	// the other revisions of an object: the objects of the same type and name, in creation order
	public Bus revision(Bus b, int step) {
		List<Bus> revisions = new ArrayList<>();
		for (Bus o : objects.values()) {
			if (o.type.equals(b.type) && o.name.equals(b.name)) {
				revisions.add(o);
			}
		}
		int ix = revisions.indexOf(b) + step;
		return ix >= 0 && ix < revisions.size() ? revisions.get(ix) : null;
	}

	// pattern: a comma list of names with * and ? as wildcards
	public static boolean matches(String pattern, String value, boolean ignoreCase) {
		for (String p : pattern.split(",")) {
			if (wild(p.trim(), value, ignoreCase)) {
				return true;
			}
		}
		return false;
	}

	public static boolean wild(String pattern, String value, boolean ignoreCase) {
		StringBuilder re = new StringBuilder();
		for (String part : pattern.split("((?<=[*?])|(?=[*?]))")) {
			re.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		}
		return Pattern.compile(re.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
			.matcher(value == null ? "" : value).matches();
	}

	// the values of a select key on an object or relationship
	public List<String> select(Item item, String key) throws MatrixException {
		List<String> values = new ArrayList<>();
		Bus b = item instanceof Bus ? (Bus) item : null;
		String k = key.toLowerCase();
		if (k.startsWith("attribute[") && key.endsWith("]")) {
			String value = item.attributes.get(key.substring(10, key.length() - 1));
			if (value != null) {
				values.add(value);
			}
		} else if (k.equals("id")) {
			values.add(item.id);
		} else if (k.equals("type")) {
			values.add(item.type);
		} else if (k.equals("interface")) {
			values.addAll(item.interfaces);
		} else if (k.equals("name") || k.equals("revision") || k.equals("owner") || k.equals("policy")
			|| k.equals("current") || k.equals("description")) {
			values.add(b == null ? "" : k.equals("name") ? b.name : k.equals("revision") ? b.revision
				: k.equals("owner") ? b.owner : k.equals("policy") ? b.policy : k.equals("current") ? b.state : b.description);
		} else if (k.equals("next.id") || k.equals("previous.id")) {
			Bus r = b == null ? null : revision(b, k.equals("next.id") ? 1 : -1);
			values.add(r == null ? "" : r.id);
		} else if (b != null && k.startsWith("format[")) {
			String[] file = file(b, key);
			String field = key.substring(key.lastIndexOf("].") + 2);
			int ix = java.util.Arrays.asList("format", "name", "store", "size", "modified").indexOf(field);
			if (ix < 0 && !field.equals("locationfile[" + file[2] + "]")) {
				throw new MatrixException("select '" + key + "' is not valid");
			}
			values.add(ix < 0 ? file[5] : file[ix]);
		} else {
			throw new MatrixException("select '" + key + "' is not valid");
		}
		return values;
	}

	// the file a select key format[F].file[N]... names
	public String[] file(Bus b, String key) throws MatrixException {
		String format = key.substring(7, key.indexOf("]"));
		int open = key.indexOf(".file[") + 6;
		String name = key.substring(open, key.indexOf("]", open));
		for (String[] f : b.files) {
			if (f[0].equals(format) && f[1].equals(name)) {
				return f;
			}
		}
		throw new MatrixException("no file '" + name + "' of format '" + format + "' on " + b.id);
	}
}
