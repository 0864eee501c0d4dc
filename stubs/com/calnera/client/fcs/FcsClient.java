// Stand-in for the PLM host's file collaboration server, written from the callers in this project, not from the real API.
package com.calnera.client.fcs;

public class FcsClient {
	// the name under which a ticket parameter is sent; the stand-in uses the names as they are
	public static String resolveFcsParam(String name) {
		return name;
	}
}
