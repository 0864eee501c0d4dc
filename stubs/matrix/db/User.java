// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class User {
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
