// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.util;

// what the web service host hands a served JPO through its Context
public class WebServiceFacade {
	private final String serviceURL;

	public WebServiceFacade(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	// debugging is on when the system property mxff.debug is true
	public boolean checkDebug() {
		return Boolean.getBoolean("mxff.debug");
	}

	public void debug(String message) {
		System.err.println("debug: " + message);
	}

	// the host binds nothing to the facade, so there is nothing to release
	public void _unbind() {
	}

	public String serviceURL() {
		return serviceURL;
	}
}
