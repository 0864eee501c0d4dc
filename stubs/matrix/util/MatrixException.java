// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
