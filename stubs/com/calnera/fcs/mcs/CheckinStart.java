// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.fcs.mcs;

import java.util.ArrayList;
import java.util.List;

import host.Database;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class CheckinStart {
	// a ticket naming a new pending job that will record the proxies' files; the stand-in takes no
	// upload, so the receipt that completes the job (CheckinEnd) is the ticket's export string
	public static TicketWrapper doIt(Context ctx, String url, String format, String fileList, List proxies)
		throws MatrixException {
		Database db = ctx.getDatabase();
		List<String[]> files = new ArrayList<>();
		for (Object o : proxies) {
			BusinessObjectProxy p = (BusinessObjectProxy) o;
			db.bus(p.oid);
			files.add(new String[] { p.oid, p.format, p.fileName });
		}
		String job = "job" + db.newId();
		db.jobs.put(job, files);
		return new TicketWrapper(url + "/fcs/checkin", job);
	}
}
