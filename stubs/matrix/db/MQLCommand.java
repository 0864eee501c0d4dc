// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

import host.Mql;
import matrix.util.MatrixException;

public class MQLCommand {
	private String result = "";
	private String error = "";

	public boolean executeCommand(Context ctx, String command) {
		return executeCommand(ctx, command, new String[0]);
	}

	// $1..$n in the command stand for the args; a failing command leaves its message in getError()
	public boolean executeCommand(Context ctx, String command, String[] args) {
		try {
			result = Mql.execute(ctx, command, args);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
