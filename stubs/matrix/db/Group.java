// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class Group extends User {
	public Group(String name) {
		super(name);
	}
}
