/*
 * Holds one file attached to a business object: its format, store, location, file name and alias,
 * a size as a double, the integer mode, uid and gid, and a timestamp string, with plain getters
 * and setters.
 */
package mxff;

// a file of a business object
public class ffFile {
	private String format;
	private String store;
	private String location;
	private String file;
	private String alias;
	private double size;
	private int mode;
	private int uid;
	private int gid;
	private String timestamp;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format=format;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store=store;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location=location;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file=file;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias=alias;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size=size;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode=mode;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid=uid;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid=gid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp=timestamp;
	}

//
// @return the fields on one line, separated by |
//
	public String toString() {
		// A null field prints as null, and size always shows a decimal point, so a 2048-byte file
		// prints as 2048.0.
		return format + "|" + store + "|" + location + "|" + file + "|" + alias + "|" + size + "|"
			+ mode + "|" + uid + "|" + gid + "|" + timestamp;
	}
}
