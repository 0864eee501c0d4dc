// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

// names a file of a business object for the file collaboration server; the stand-in does not
// lock files and keeps no versions, so it leaves the two flags aside
public class BusinessObjectProxy {
	public final String oid, format, fileName;

	public BusinessObjectProxy(String oid, String format, String fileName, boolean lock, boolean append) {
		this.oid = oid;
		this.format = format;
		this.fileName = fileName;
	}
}
