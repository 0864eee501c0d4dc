// Stand-in for the PLM host's API, written from the callers in this project, not from the real API.
package matrix.db;

public class BusinessObjectWithSelectList extends java.util.Vector<BusinessObjectWithSelect> {
}
