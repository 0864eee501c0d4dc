// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class Environment {
	// the variable from the process environment, "" when unset
	public static String getValue(Context ctx, String name) {
		String value = System.getenv(name);
		return value == null ? "" : value;
	}
}
