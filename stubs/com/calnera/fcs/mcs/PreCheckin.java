// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.fcs.mcs;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public class PreCheckin {
	// a ticket for the package of count files that will be checked in to the object
	public static TicketWrapper doIt(Context ctx, String oid, String fileName, String url, int count) {
		return new TicketWrapper(url + "/fcs/precheckin", oid + "|" + fileName + "|" + count);
	}
}
