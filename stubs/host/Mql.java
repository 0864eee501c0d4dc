// Stand-in for the PLM host: the MQL commands that this project sends, executed on the in-memory
// Database. Written from the callers in this project, not from the real host.
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Mql {

	static final String[] VERBS = { "list", "add", "modify", "print", "push", "pop", "connect", "checkin" };

	// splits a command line into words: ' and " quote, ; separates commands (an empty list each)
	public static List<List<String>> commands(String text) {
		List<List<String>> commands = new ArrayList<>();
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		char quote = 0;
		for (char c : (text + ";").toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					word.append(c);
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
				word = word == null ? new StringBuilder() : word;
			} else if (Character.isWhitespace(c) || c == ';') {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
				if (c == ';' && !words.isEmpty()) {
					commands.add(words);
					words = new ArrayList<>();
				}
			} else {
				word = word == null ? new StringBuilder() : word;
				word.append(c);
			}
		}
		return commands;
	}

	// a keyword, or its abbreviation of three letters or more, among the given full forms
	static String keyword(String word, String[] full) throws MatrixException {
		String w = word.toLowerCase();
		for (String f : full) {
			if (f.equals(w) || w.length() >= 3 && f.startsWith(w)) {
				return f;
			}
		}
		throw new MatrixException("'" + word + "' is not a known keyword");
	}

	static String kind(String word) throws MatrixException {
		String k = word.toLowerCase();
		if (k.equals("bus") || k.equals("businessobject") || k.equals("connection") || k.equals("user")) {
			return k.equals("businessobject") ? "bus" : k;
		}
		return keyword(word, Database.KINDS);
	}

	// executes the commands; $1..$n are replaced by args; the outputs are joined by newlines
	public static String execute(Context ctx, String text, String[] args) throws MatrixException {
		StringBuilder out = new StringBuilder();
		for (List<String> w : commands(text)) {
			for (int ix = 0; ix < w.size(); ix++) {
				if (w.get(ix).matches("\\$[0-9]+")) {
					int n = Integer.parseInt(w.get(ix).substring(1));
					if (n < 1 || n > args.length) {
						throw new MatrixException("no value for " + w.get(ix));
					}
					w.set(ix, args[n - 1]);
				}
			}
			String result = execute(ctx, w);
			if (result.length() > 0) {
				out.append(out.length() > 0 ? "\n" : "").append(result);
			}
		}
		return out.toString();
	}

	static String execute(Context ctx, List<String> w) throws MatrixException {
		Database db = ctx.getDatabase();
		String verb = keyword(w.get(0), VERBS);
		if (verb.equals("push") && w.size() == 4) {
			db.need("person", w.get(3));
			ctx.pushUser(w.get(3));
			return "";
		} else if (verb.equals("pop")) {
			ctx.popUser();
			return "";
		} else if (verb.equals("print") && w.size() == 2 && keyword(w.get(1), new String[] { "transaction" }) != null) {
			return ctx.isActive() ? "transaction active" : "transaction inactive";
		} else if (w.size() < 3) {
			throw new MatrixException("incomplete command: " + String.join(" ", w));
		}
		String kind = kind(w.get(1));
		if (verb.equals("list")) {
			return list(db, kind, w);
		} else if (verb.equals("add") && kind.equals("bus")) {
			return addBus(ctx, w);
		} else if (verb.equals("add")) {
			Database.Admin a = db.add(kind, w.get(2));
			for (int ix = 3; ix < w.size(); ix += 2) {
				String clause = w.get(ix);
				if (clause.equals("property")) {
					boolean value = ix + 3 < w.size() && w.get(ix + 2).equals("value");
					a.properties.add(w.get(ix + 1) + (value ? " value " + w.get(ix + 3) : ""));
					ix += value ? 2 : 0;
				} else if ((clause.equals("from") || clause.equals("to")) && ix + 2 < w.size()) {
					a.clauses.add(new String[] { clause + " " + w.get(ix + 1), w.get(ix + 2) });
					ix++;
				} else {
					a.clauses.add(new String[] { clause, value(w, ix + 1) });
				}
			}
			return "";
		} else if (verb.equals("modify")) {
			return modify(db, kind, w);
		} else if (verb.equals("print")) {
			return print(db, kind, w);
		} else if (verb.equals("connect") && kind.equals("bus") && w.size() >= 11) {
			Database.Bus first = db.find(w.get(2), w.get(3), w.get(4));
			Database.Bus second = db.find(w.get(8), w.get(9), w.get(10));
			boolean to = w.get(7).equals("to");
			Database.Rel r = db.connect(w.get(6), to ? first : second, to ? second : first);
			for (int ix = 11; ix < w.size(); ix += 2) {
				db.setAttribute(r, w.get(ix), value(w, ix + 1));
			}
			return "";
		} else if (verb.equals("checkin") && kind.equals("bus") && w.size() == 8 && w.get(5).equals("format")) {
			Database.Bus b = db.find(w.get(2), w.get(3), w.get(4));
			if (!db.need("policy", b.policy).values("format").contains(w.get(6))) {
				throw new MatrixException("format '" + w.get(6) + "' is not in policy '" + b.policy + "'");
			}
			File file = new File(w.get(7));
			if (!file.isFile()) {
				throw new MatrixException("file '" + w.get(7) + "' does not exist");
			}
			db.checkin(b, w.get(6), file.getName(), file.length(), file.getPath());
			return "";
		}
		throw new MatrixException("not a known command: " + String.join(" ", w));
	}

	static String value(List<String> w, int ix) throws MatrixException {
		if (ix >= w.size()) {
			throw new MatrixException("missing value after '" + w.get(ix - 1) + "'");
		}
		return w.get(ix);
	}

	// list KIND [PATTERN] [select ... dump SEP]
	static String list(Database db, String kind, List<String> w) throws MatrixException {
		String pattern = w.size() > 2 && !w.get(2).equals("select") ? w.get(2) : "*";
		List<String> lines = new ArrayList<>();
		for (Database.Admin a : db.admins) {
			if (db.admin(kind, a.name) == a && Database.matches(pattern, a.name, false)) {
				lines.add(w.contains("select") ? output(db, a, w) : a.name);
			}
		}
		return String.join("\n", lines);
	}

	// the values of the select clauses of an admin object, business object or relationship: joined
	// by the dump separator, or as lines KEY = VALUE without one
	static String output(Database db, Object item, List<String> w) throws MatrixException {
		int select = w.indexOf("select");
		int dump = w.indexOf("dump");
		String sep = dump < 0 ? null : value(w, dump + 1);
		List<String> out = new ArrayList<>();
		for (String key : w.subList(select + 1, dump < 0 ? w.size() : dump)) {
			List<String> keys = Arrays.asList(key);
			if (key.endsWith(".*") && item instanceof Database.Bus) {
				String file = key.substring(0, key.length() - 1);
				keys = Arrays.asList(file + "name", file + "format", file + "store", file + "size", file + "modified",
					file + "locationfile[" + db.file((Database.Bus) item, key)[2] + "]");
			}
			for (String k : keys) {
				for (String v : values(db, item, k)) {
					out.add(sep == null ? k + " = " + v : v);
				}
			}
		}
		return String.join(sep == null ? "\n" : sep, out);
	}

	static List<String> values(Database db, Object item, String key) throws MatrixException {
		if (item instanceof Database.Item) {
			return db.select((Database.Item) item, key);
		}
		Database.Admin a = (Database.Admin) item;
		if (key.equals("name")) {
			return Arrays.asList(a.name);
		} else if (key.equals("property[]") || key.equals("property")) {
			return a.properties;
		} else if (a.kind.equals("person") && (key.equals("system") || key.equals("business"))) {
			boolean has = Arrays.asList(String.join(",", a.values("type")).split(",")).contains(key);
			return Arrays.asList(has ? "TRUE" : "FALSE");
		}
		return a.values(key);
	}

	static Database.Item item(Database db, String kind, List<String> w) throws MatrixException {
		return kind.equals("bus") ? db.bus(w.get(2)) : db.rel(w.get(2));
	}

	// modify KIND NAME add property P to KIND TARGET; modify bus|connection ID add|delete interface I
	static String modify(Database db, String kind, List<String> w) throws MatrixException {
		if (w.size() < 6 || !w.get(3).equals("add") && !w.get(3).equals("delete")) {
			throw new MatrixException("not a known command: " + String.join(" ", w));
		}
		if (kind.equals("bus") || kind.equals("connection")) {
			Database.Item item = item(db, kind, w);
			String iface = w.get(5);
			if (!w.get(4).equals("interface")) {
				throw new MatrixException("only interfaces can be added or deleted here");
			} else if (w.get(3).equals("add")) {
				db.need("interface", iface);
				if (item.interfaces.contains(iface)) {
					throw new MatrixException("interface '" + iface + "' is already on " + item.id);
				}
				item.interfaces.add(iface);
			} else if (!item.interfaces.remove(iface)) {
				throw new MatrixException("interface '" + iface + "' is not on " + item.id);
			}
			db.touch(item);
			return "";
		}
		Database.Admin a = db.need(kind, w.get(2));
		if (w.size() == 9 && w.get(3).equals("add") && w.get(4).equals("property") && w.get(6).equals("to")) {
			String target = kind(w.get(7));
			db.need(target, w.get(8));
			a.properties.add(w.get(5) + " to " + target + " " + w.get(8));
			return "";
		}
		throw new MatrixException("not a known command: " + String.join(" ", w));
	}

	// print KIND NAME select ...; print bus ID|T N R select ...; print connection ID select ...
	static String print(Database db, String kind, List<String> w) throws MatrixException {
		Object item;
		if (kind.equals("bus") && w.size() > 4 && !w.get(3).equals("select")) {
			item = db.find(w.get(2), w.get(3), w.get(4));
		} else if (kind.equals("bus") || kind.equals("connection")) {
			item = item(db, kind, w);
		} else {
			item = db.need(kind, w.get(2));
		}
		return w.contains("select") ? output(db, item, w) : "";
	}

	// add bus T N R policy P vault V [owner O] [description D] {ATTRIBUTE VALUE}
	static String addBus(Context ctx, List<String> w) throws MatrixException {
		Database db = ctx.getDatabase();
		String policy = null, vault = null, owner = ctx.getUser(), description = "";
		List<String[]> attributes = new ArrayList<>();
		for (int ix = 5; ix < w.size(); ix += 2) {
			String clause = w.get(ix), value = value(w, ix + 1);
			if (clause.equals("policy")) {
				policy = value;
			} else if (clause.equals("vault")) {
				vault = value;
			} else if (clause.equals("owner")) {
				owner = value;
			} else if (clause.equals("description")) {
				description = value;
			} else {
				attributes.add(new String[] { clause, value });
			}
		}
		if (policy == null || vault == null) {
			throw new MatrixException("add bus needs a policy and a vault");
		}
		Database.Bus b = db.create(w.get(2), w.get(3), w.get(4), vault, policy, owner);
		b.description = description;
		try {
			for (String[] attribute : attributes) {
				db.setAttribute(b, attribute[0], attribute[1]);
			}
		} catch (MatrixException e) {
			db.remove(b);
			throw e;
		}
		return "";
	}
}
