// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class Attribute {
	private final String name, value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
