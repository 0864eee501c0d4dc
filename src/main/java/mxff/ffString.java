package mxff;

// string as sent on the wire
public class ffString {
	private String string;

	public ffString() {
	}

	public ffString(String string) {
		this.string=string;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string=string;
	}

//
// @param strings strings to wrap
// @return wrapped strings
//
	public static ffString[] convert(String[] strings) {
		// strings must not be null; a null element is wrapped as an ffString holding null.
		ffString[] result=new ffString[strings.length];
		for( int ix=0; ix<strings.length; ix++) {
			result[ix]=new ffString(strings[ix]);
		}
		return result;
	}
}
