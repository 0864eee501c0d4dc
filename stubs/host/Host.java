// Stand-in for the PLM host program: it serves ffMatrixService_mxJPO as a web service, or runs
// mxFF the way the host calls a vault JPO. Written from the callers in this project, not from the real host.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import com.calnera.mxff.mxFF;

import matrix.db.Context;

public class Host {

	static final String PATH = "/axis/services/mxff.ffMatrixService";

	// the database and address of the service this process serves
	static Database served;
	static String serviceURL;

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("serve")) {
			serve(Integer.parseInt(args[1]), load(args[2]));
			System.out.println("serving " + serviceURL);
			Thread.currentThread().join();
		} else if ((args.length == 4 || args.length == 5) && args[0].equals("run")) {
			String settings = new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8");
			run(load(args[3]), args.length == 5 ? args[4] : "creator", args[1], settings, System.in, System.out);
		} else {
			System.err.println("usage: host.Host serve PORT SEED.mql | host.Host run VAULT SETTINGS.xml SEED.mql [USER]");
			System.exit(2);
		}
	}

	// a database made by the MQL commands of the file; lines starting with # are left out
	public static Database load(String seedFile) throws Exception {
		StringBuilder mql = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(seedFile))) {
			mql.append(line.trim().startsWith("#") ? "" : line).append("\n");
		}
		Database db = new Database();
		Mql.execute(new Context(db, "creator", ""), mql.toString(), new String[0]);
		return db;
	}

	// serves ffMatrixService_mxJPO on the database at http://localhost:PORT/axis/services/mxff.ffMatrixService
	// (a free port for 0), one JPO object per client session; returns the port
	public static int serve(int port, Database db) throws Exception {
		StringBuilder wsdd = new StringBuilder("<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
			+ "<service name='mxff.ffMatrixService' provider='Handler' style='rpc' use='encoded'>"
			+ "<parameter name='handlerClass' value='host.JpoProvider'/>"
			+ "<parameter name='className' value='mxff.FfMatrixService'/>"
			+ "<parameter name='allowedMethods' value='*'/><parameter name='scope' value='Session'/>"
			+ "<namespace>http://mxff</namespace>");
		for (String bean : new String[] { "NVPair", "String", "Basics", "BusinessObject", "Relationship", "File" }) {
			wsdd.append("<typeMapping xmlns:ns='http://mxff' qname='ns:mxff.ff" + bean + "' type='java:mxff.MxffFf" + bean
				+ "' serializer='org.apache.axis.encoding.ser.BeanSerializerFactory'"
				+ " deserializer='org.apache.axis.encoding.ser.BeanDeserializerFactory'"
				+ " encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/>");
		}
		wsdd.append("</service></deployment>");
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new XMLStringProvider(wsdd.toString()));
		ServerSocket socket = new ServerSocket(port);
		server.setServerSocket(socket);
		served = db;
		serviceURL = "http://localhost:" + socket.getLocalPort() + PATH;
		server.start(true);
		return socket.getLocalPort();
	}

	// one mxFF as the host constructs it, then one call a line: METHOD ARG..., split like MQL words
	public static void run(Database db, String user, String vault, String settings, InputStream in, PrintStream out)
		throws Exception {
		Context ctx = new Context(db, user, "");
		mxFF vaultJPO = new mxFF(ctx, new String[] { vault, settings });
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = reader.readLine()) != null; ) {
			List<List<String>> calls = Mql.commands(line);
			if (line.trim().startsWith("#") || calls.isEmpty()) {
				continue;
			}
			out.println("> " + line.trim());
			List<String> call = calls.get(0);
			try {
				Object reply = mxFF.class.getMethod(call.get(0), Context.class, String[].class)
					.invoke(vaultJPO, ctx, call.subList(1, call.size()).toArray(new String[0]));
				if (reply != null) {
					out.println(reply);
				}
			} catch (NoSuchMethodException e) {
				out.println("error: no method " + call.get(0));
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				out.println("error: " + (t.getMessage() != null ? t.getMessage() : t.toString()));
			}
		}
	}
}
