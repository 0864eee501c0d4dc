package host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.calnera.mxff.mxFF;

import matrix.db.Context;

// the example's remote database served on a free port, and one mxFF (a vault of its own) on the
// example's local database, initialised, that the tests call as the host does: by method name
public class ServedVault {
	/**
	 * Each instance gets its own vault name, so nothing kept per vault carries over between tests.
	 */
	private static int vaults = 0;

	public final Database remote = Host.load("example/remote.mql");
	public final Database local = Host.load("example/local.mql");
	public final Context ctx = new Context(local, "creator", "");
	public final mxFF vault;

	public ServedVault() throws Exception {
		// The settings name port 8089; it is replaced by the free port that serve(0) picked.
		String settings = new String(Files.readAllBytes(Paths.get("example/settings.xml")), StandardCharsets.UTF_8)
			.replace("localhost:8089", "localhost:" + Host.serve(0, remote));
		vault = new mxFF(ctx, new String[] { "vault" + ++vaults, settings });
		// init must reply "true\nfalse\ntrue" before any test calls the vault.
		assertEquals("true\nfalse\ntrue", call("init", "false", "false"));
	}

	// the reply, "null" for a void method; an exception of the method is thrown as it is
	public String call(String method, String... args) throws Exception {
		try {
			return String.valueOf(mxFF.class.getMethod(method, Context.class, String[].class).invoke(vault, ctx, args));
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so tests see the job's own exception and message.
			throw (Exception) e.getCause();
		}
	}
}
