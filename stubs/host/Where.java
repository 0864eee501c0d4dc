// Stand-in for the PLM host: evaluates the where expressions of queries, in the form that
// ffMatrixService_mxJPO.convertWhereClause writes them. Written from that caller, not from the real host.
package host;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

// SEL OP "value" and SEL matchlist|smatchlist "a|b" "|", joined by && and || with parentheses;
// SEL is attribute[NAME], name, revision, type, owner, policy, current or description
public class Where {
	/**
	 * Only these symbols are read as operators, so a clause using >= or <=, which the host's where
	 * syntax accepts, fails here: the tokenizer takes > and then stops at =, which no operator
	 * starts with and which also ends a word, and it throws MatrixException. The host would
	 * evaluate such a clause instead.
	 */
	static final String[] OPERATORS = { "!~~", "!~=", "~~", "~=", "==", "!=", "<", ">", "&&", "||", "(", ")" };

	private final Database db;
	private final Database.Item item;
	private final List<String> tokens = new ArrayList<>();
	private int pos = 0;

	private Where(Database db, Database.Item item) {
		this.db = db;
		this.item = item;
	}

	public static boolean evaluate(Database db, Database.Item item, String where) throws MatrixException {
		if (where == null || where.trim().length() == 0) {
			return true;
		}
		Where w = new Where(db, item);
		w.tokenize(where);
		boolean result = w.or();
		if (w.pos < w.tokens.size()) {
			throw new MatrixException("where clause not understood at '" + w.tokens.get(w.pos) + "': " + where);
		}
		return result;
	}

	// a quoted value is kept with its leading quote so that it is never taken for an operator
	private void tokenize(String s) throws MatrixException {
		int ix = 0;
		next: while (ix < s.length()) {
			char c = s.charAt(ix);
			if (Character.isWhitespace(c)) {
				ix++;
				continue;
			}
			if (c == '"') {
				int end = s.indexOf('"', ix + 1);
				if (end < 0) {
					throw new MatrixException("unterminated value in where clause: " + s);
				}
				tokens.add(s.substring(ix, end));
				ix = end + 1;
				continue;
			}
			for (String op : OPERATORS) {
				if (s.startsWith(op, ix)) {
					tokens.add(op);
					ix += op.length();
					continue next;
				}
			}
			int start = ix;
			while (ix < s.length() && "\"()<>=!~&| \t\n".indexOf(s.charAt(ix)) < 0) {
				if (s.charAt(ix++) == '[') {
					ix = s.indexOf(']', ix) + 1;
					break;
				}
			}
			if (ix <= start) {
				throw new MatrixException("where clause not understood: " + s);
			}
			tokens.add(s.substring(start, ix));
		}
	}

	private String next() throws MatrixException {
		if (pos >= tokens.size()) {
			throw new MatrixException("where clause ends too early");
		}
		return tokens.get(pos++);
	}

	private boolean or() throws MatrixException {
		boolean result = and();
		while (pos < tokens.size() && tokens.get(pos).equals("||")) {
			pos++;
			result = and() | result;
		}
		return result;
	}

	private boolean and() throws MatrixException {
		boolean result = term();
		while (pos < tokens.size() && tokens.get(pos).equals("&&")) {
			pos++;
			result = term() & result;
		}
		return result;
	}

	private boolean term() throws MatrixException {
		String sel = next();
		if (sel.equals("(")) {
			boolean result = or();
			if (!next().equals(")")) {
				throw new MatrixException("where clause misses a ')'");
			}
			return result;
		}
		String lower = sel.toLowerCase();
		List<String> values = db.select(item, lower.startsWith("attribute[") ? "attribute" + sel.substring(9) : lower);
		String actual = values.isEmpty() ? "" : values.get(0);
		String op = next();
		String value = quoted(next());
		if (op.equals("matchlist") || op.equals("smatchlist")) {
			for (String v : value.split(java.util.regex.Pattern.quote(quoted(next())))) {
				if (Database.wild(v, actual, op.equals("smatchlist"))) {
					return true;
				}
			}
			return false;
		} else if (op.equals("==") || op.equals("!=")) {
			return actual.equals(value) == op.equals("==");
		} else if (op.equals("<") || op.equals(">")) {
			int cmp;
			try {
				cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
			} catch (NumberFormatException e) {
				cmp = actual.compareTo(value);
			}
			return op.equals("<") ? cmp < 0 : cmp > 0;
		} else if (op.endsWith("~=") || op.endsWith("~~")) {
			return Database.wild(value, actual, op.endsWith("~~")) != op.startsWith("!");
		}
		throw new MatrixException("'" + op + "' is not a where operator");
	}

	private static String quoted(String token) throws MatrixException {
		if (!token.startsWith("\"")) {
			throw new MatrixException("where clause expects a quoted value, not '" + token + "'");
		}
		return token.substring(1);
	}
}
