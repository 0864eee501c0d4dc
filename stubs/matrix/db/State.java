// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class State {
	private final String name;
	private final boolean current;

	public State(String name, boolean current) {
		this.name = name;
		this.current = current;
	}

	public String getName() {
		return name;
	}

	public boolean isCurrent() {
		return current;
	}
}
