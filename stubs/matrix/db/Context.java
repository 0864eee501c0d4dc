// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Database;
import matrix.util.MatrixException;
import matrix.util.WebServiceFacade;

// a user's session on a database: its user (pushed and popped by MQL), its transaction flag
// (start, commit and abort roll nothing back) and, for a web service call, the host's facade
public class Context {
	private static int sessions = 0;

	private final Database database;
	private final List<String> users = new ArrayList<>();
	private final String password;
	private final Session session = new Session();
	private boolean active = false;
	private WebServiceFacade facade;

	public class Session {
		private final String id = String.valueOf(++sessions);

		public String getSessionId() {
			return id;
		}
	}

	public Context(Database database, String user, String password) {
		this.database = database;
		this.users.add(user);
		this.password = password;
	}

	public Database getDatabase() {
		return database;
	}

	public String getUser() {
		return users.get(users.size() - 1);
	}

	public String getPassword() {
		return password;
	}

	public void pushUser(String user) {
		users.add(user);
	}

	public void popUser() throws MatrixException {
		if (users.size() == 1) {
			throw new MatrixException("no context to pop");
		}
		users.remove(users.size() - 1);
	}

	public void printTrace(String type, String message) {
		System.err.println(type + ": " + message);
	}

	/**
	 * Ignores update; the host starts an update transaction for true, a read-only one for false.
	 */
	public void start(boolean update) {
		active = true;
	}

	public void commit() {
		active = false;
	}

	public void abort() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public Session getSession() {
		return session;
	}

	public WebServiceFacade getWebServiceFacade() {
		return facade;
	}

	public void setWebServiceFacade(WebServiceFacade facade) {
		this.facade = facade;
	}
}
