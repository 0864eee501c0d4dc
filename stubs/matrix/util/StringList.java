// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.util;

public class StringList extends java.util.ArrayList<String> {
}
