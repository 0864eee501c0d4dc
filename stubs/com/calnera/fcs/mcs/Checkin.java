// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.fcs.mcs;

import java.util.List;

import host.Database;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.util.MatrixException;

public class Checkin {
	// records the proxies' files on their objects
	public static void doIt(Context ctx, String receipt, String jobId, List proxies) throws MatrixException {
		Database db = ctx.getDatabase();
		for (Object o : proxies) {
			BusinessObjectProxy p = (BusinessObjectProxy) o;
			db.checkin(db.bus(p.oid), p.format, p.fileName, 0, p.fileName);
		}
	}
}
