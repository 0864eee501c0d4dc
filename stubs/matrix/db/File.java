// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class File {
	private final String format, name;

	public File(String format, String name) {
		this.format = format;
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}
}
