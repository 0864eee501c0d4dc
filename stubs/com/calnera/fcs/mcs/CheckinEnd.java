// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.fcs.mcs;

import java.util.List;

import host.Database;
import matrix.db.Context;
import matrix.util.MatrixException;

public class CheckinEnd {
	// completes the pending job that the receipt names: its files are recorded on their objects
	public static void doIt(Context ctx, String jobId, String receipt) throws MatrixException {
		Database db = ctx.getDatabase();
		List<String[]> files = db.jobs.remove(receipt);
		if (files == null) {
			throw new MatrixException("no pending checkin job '" + receipt + "'");
		}
		for (String[] f : files) {
			db.checkin(db.bus(f[0]), f[1], f[2], 0, f[2]);
		}
	}
}
