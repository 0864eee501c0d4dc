// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

// a ticket of the file collaboration server: where to send the file and what to send with it
public class TicketWrapper {
	private final String actionURL, exportString;

	public TicketWrapper(String actionURL, String exportString) {
		this.actionURL = actionURL;
		this.exportString = exportString;
	}

	public String getActionURL() {
		return actionURL;
	}

	public String getExportString() {
		return exportString;
	}
}
