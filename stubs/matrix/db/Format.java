// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class Format {
	private final String name;

	public Format(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
