// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.fcs.mcs;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class Checkout {
	// a ticket naming the stored file of each proxy; a file that is not on its object fails
	public static TicketWrapper doIt(Context ctx, boolean lock, String server, String url, String format, List proxies)
		throws MatrixException {
		List<String> files = new ArrayList<>();
		for (Object o : proxies) {
			BusinessObjectProxy p = (BusinessObjectProxy) o;
			String[] f = ctx.getDatabase().file(ctx.getDatabase().bus(p.oid), "format[" + p.format + "].file[" + p.fileName + "]");
			files.add(p.oid + "|" + f[0] + "|" + f[1] + "|" + f[5]);
		}
		return new TicketWrapper(url + "/fcs/checkout", String.join(",", files));
	}
}
