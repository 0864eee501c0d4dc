// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.util;

public class Mime64 {
	public static String encode(byte[] bytes) {
		return java.util.Base64.getMimeEncoder().encodeToString(bytes);
	}
}
