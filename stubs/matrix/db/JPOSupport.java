// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class JPOSupport {
	// the class a JPO program NAME is compiled to is NAME_mxJPO
	public static Class newClass(Context ctx, String name, int flags) throws ClassNotFoundException {
		return Class.forName(name + "_mxJPO");
	}
}
