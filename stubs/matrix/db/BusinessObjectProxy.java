// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

// names a file of a business object for the file collaboration server
public class BusinessObjectProxy {
	public final String oid, format, fileName;
	public final boolean lock, append;

	public BusinessObjectProxy(String oid, String format, String fileName, boolean lock, boolean append) {
		this.oid = oid;
		this.format = format;
		this.fileName = fileName;
		this.lock = lock;
		this.append = append;
	}
}
