package com.calnera.mxff;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.MQLCommand;

import mxff.FfMatrixService;
import mxff.FfMatrixServiceServiceLocator;
import mxff.MxffFfBasics;
import mxff.MxffFfBusinessObject;
import mxff.MxffFfFile;
import mxff.MxffFfMatrixServiceSoapBindingStub;
import mxff.MxffFfNVPair;
import mxff.MxffFfRelationship;
import mxff.MxffFfString;
import mxff.ffBasics;
import mxff.ffBusinessObject;
import mxff.ffFile;
import mxff.ffRelationship;

/**
 * FileFoundation ffProvider interface that communicates with a given FileFoundation adapter
 * using Apache Axis/SOAP
 */
public class ffWebServiceProvider extends ffServiceProviderBase implements ffProvider {
	
	private final static int     INIT_ATTEMPTS = 2;	// Number of attempts for re-init
	FfMatrixService              service       = null;
	ffNames                      names         = null;
	boolean                      updates       = false;
	boolean                      active        = false;

	private boolean _deletingVault;

	private Map _settings;

	private static String _interfaceVersion;
	
	/**
	 * expand a pattern containing wildcards into a list of symbolic names
	 */
	private String expandPattern(Context ctx, String type, String pattern) throws Exception {

		// A leading "*" matches everything, so it is passed on as "*" with no lookup and no
		// mapping to symbolic names.
		if (pattern.startsWith("*")) {
			return "*";
		}
		
		MQLCommand command = null;
		
		/**
		 * if the pattern does not contain wildcards, just process the values in the pattern
		 */
		StringTokenizer list;
		// Without wildcards the pattern is taken as a comma-separated list of real names; with
		// wildcards the names come from an MQL list command, one per line.
		if (pattern.indexOf("*") < 0 &&
			pattern.indexOf("?") < 0) {
			list = new StringTokenizer(pattern, ",");
		} else {
			command = new MQLCommand();
			command.executeCommand(ctx, "list $1 $2", new String[]{type, pattern});
			list = new StringTokenizer(command.getResult(), "\n");
		}

		StringBuffer sb = new StringBuffer();

		while (list.hasMoreTokens()) {
			String token = list.nextToken();
			String symName = names.getSymbolicName(type, token);
			// Names that have no symbolic form are dropped, so the result can be empty even when
			// the input is not; callers treat an empty result as no match.
			if (symName != null) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(symName);
			}
		}

		return sb.toString();
	}

	/**
	 * Sanitize input string.  Returns given string if not null,
	 *   or an empty string if null
	 */
	private String sanitize(String input) {
		if (input == null) {
			return "";
		}
		return input;
	}
	
	/**
	 * get the correct service from the web service bridge.
	 * prepare area for rollback if needed
	 */
	private FfMatrixService getService() {
		// Every remote call goes through here, so commit and abort can tell that the server was
		// used in this transaction.
		active = true;
		return service;
	}
	
	/**
	 * Turn a ffBasics object from an adapter into an ffBasics object on the client.
	 * Do this by copying the relevant fields.  Note that the policy and state from
	 * the adapter are used to look up the state symbolic name.
	 *   
	 */
	private ffBasics marshal(MxffFfBasics input) throws Exception {

		if (input == null) {
			return null;
		}
		
		ffBasics rc = null;
		
		if (input instanceof MxffFfBusinessObject) {

			MxffFfBusinessObject bo = (MxffFfBusinessObject) input;
			ffBusinessObject out = new ffBusinessObject();
			
			out.setType(sanitize(names.getRealName(bo.getType())));
			out.setName(sanitize(bo.getName()));
			out.setRevision(sanitize(bo.getRevision()));
			out.setOwner(sanitize(names.getRealName(bo.getOwner())));
			out.setLocker(sanitize(names.getRealName(bo.getLocker())));
			out.setPolicy(sanitize(names.getRealName(bo.getPolicy())));
			// The state is looked up through the adapter's symbolic policy, so this uses
			// bo.getPolicy() and not the real policy set just above.
			out.setState(sanitize(names.getStateRealName(bo.getPolicy(), bo.getState())));
			out.setCreated(sanitize(bo.getCreated()));
			out.setModified(sanitize(bo.getModified()));
			
			rc = out;
			
		} else if (input instanceof MxffFfRelationship) {

			MxffFfRelationship rel = (MxffFfRelationship) input;
			ffRelationship out = new ffRelationship();
			
			out.setType(sanitize(names.getRealName(rel.getType())));
			out.setTo(sanitize(rel.getTo()));
			out.setFrom(sanitize(rel.getFrom()));
			out.setRule(sanitize(names.getRealName(rel.getRule())));
			
			rc = out;
			
		} else {
			
			throw new Exception("expected ffBasics, got " + input.toString());
			
		}
		
		/**
		 * do the common attributes
		 */
		rc.setOid(input.getOid());
		// Attributes are converted last; a null attribute array from the server leaves a null map.
		rc.attributesAsMap(marshal(input.getAttributes()));
		
		return rc;
		
	}
	
	/**
	 * Turn a client ffBasics object into a serializable adapter object
	 */
	private MxffFfBasics marshal(ffBasics client) throws Exception {
		
		if (client == null) {
			return null;
		}
		
		MxffFfBasics rc = null;
	
		if (client instanceof ffBusinessObject) {
		
			ffBusinessObject bo = (ffBusinessObject) client;
			MxffFfBusinessObject out = new MxffFfBusinessObject();
			
			out.setType(names.getSymbolicName("type", bo.getType()));
			out.setName(bo.getName());
			out.setRevision(bo.getRevision());
			out.setOwner(names.getSymbolicName("user", bo.getOwner()));
			out.setLocker(names.getSymbolicName("user", bo.getLocker()));
			out.setPolicy(names.getSymbolicName("policy", bo.getPolicy()));
			// Here the state lookup is given the client's real policy name, which differs from the
			// incoming direction.
			out.setState(names.getStateSymbolicName(bo.getPolicy(), bo.getState()));
			out.setCreated(bo.getCreated());
			out.setModified(bo.getModified());

			rc = out;
			
		} else if (client instanceof ffRelationship) {
			
			ffRelationship rel = (ffRelationship) client;
			MxffFfRelationship out = new MxffFfRelationship();
			
			out.setType(names.getSymbolicName("relationship", rel.getType()));
			out.setTo(rel.getTo());
			out.setFrom(rel.getFrom());
			out.setRule(names.getSymbolicName("rule", rel.getRule()));
			
			rc = out;
			
		} else {
			
			throw new Exception("expected ffBasics, got " + client.toString());
			
		}
		
		/**
		 * do the common attributes
		 */
		rc.setOid(client.getOid());
		rc.setAttributes(marshal(client.attributesAsMap()));

		return rc;
	}
	
	/**
	 *  Turn a server file into a client file
	 */
	private ffFile marshal(MxffFfFile input) throws Exception {

		if (input == null) {
			return null;
		}
		
		ffFile out = new ffFile();
	
		out.setFormat(sanitize(names.getRealName(input.getFormat())));
		out.setStore(sanitize(names.getRealName(input.getStore())));
		out.setLocation(sanitize(names.getRealName(input.getLocation())));
		out.setFile(sanitize(input.getFile()));
		out.setAlias(sanitize(input.getAlias()));
		out.setSize(input.getSize());
		out.setMode(input.getMode());
		out.setUid(input.getUid());
		out.setGid(input.getGid());
		out.setTimestamp(sanitize(input.getTimestamp()));
		return out;
	}
	
	/**
	 *  Turn a client file into a server file
	 */
	private MxffFfFile marshal(ffFile input) throws Exception {
		
		if (input == null) {
			return null;
		}
		
		MxffFfFile out = new MxffFfFile();

		out.setFormat(names.getSymbolicName("format", input.getFormat()));
		out.setStore(names.getSymbolicName("store", input.getStore()));
		out.setLocation(names.getSymbolicName("location", input.getLocation()));
		out.setFile(input.getFile());
		out.setAlias(input.getAlias());
		out.setSize(input.getSize());		// XXX: do we need long?
		out.setMode(input.getMode());
		out.setUid(input.getUid());
		out.setGid(input.getGid());
		out.setTimestamp(input.getTimestamp());
		
		return out;
	}
	
	/**
	 * Marshal a name/value pair array from the server
	 */
	private Map marshal(MxffFfNVPair[] nvPairs) throws Exception {
		
		if (nvPairs == null) {
			return null;
		}
		
		Map rc = new HashMap();
		
		for (int i = 0; i < nvPairs.length; i++) {
			String attrName = nvPairs[i].getName();
			String attrRN = null;
			if (names != null) {
				attrRN = names.getRealName(attrName);
			}
			// A name with no real counterpart is kept as it came from the server.
			if (attrRN != null) {
				attrName = attrRN;		// transform symbolic attr name to real
			}
			rc.put(attrName, nvPairs[i].getValue());
		}
		
		return rc;
		
	}
	
	/**
	 * Marshal a client name/value pair map
	 */
	private MxffFfNVPair[] marshal(Map map) throws Exception {
		
		if (map == null) {
			return null;
		}
		
		Set set = map.entrySet();
		Iterator i = set.iterator();
		// The array is sized from the entry set, so every value must be a String or the cast below
		// fails.
		MxffFfNVPair[] nvPairs = new MxffFfNVPair[set.size()];
		int x = 0;
		
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			String key = (String) me.getKey();
			String sn = null;
			if (names != null) {
				sn = names.getSymbolicName("attribute", key);
			}
			// A key with no symbolic counterpart is sent under its real name.
			if (sn != null) {
				key = sn;
			}
			nvPairs[x++] = new MxffFfNVPair(key, (String) me.getValue());
		}
		
		return nvPairs;
	}
	
	/**
	 * Marshal a String array from the server
	 */
	private String[] marshal(MxffFfString[] in) {
		
		if (in == null) {
			return null;
		}
		
		String[] rc = new String[in.length];
		
		for (int i = 0; i < in.length; i++) {
			rc[i] = in[i].getString();
		}
		
		return rc;
		
	}
	
	/**
	 * Marshal a String array to send to the server
	 */
	private MxffFfString[] marshal(String[] in) {

		if (in == null) {
			return null;
		}
		
		MxffFfString[] rc = new MxffFfString[in.length];
		
		for (int i = 0; i < in.length; i++) {
			rc[i] = new MxffFfString(in[i]);
		}
		
		return rc;
		
	}
	
	/**
	 *  Re-initialize the remote server.  This method is used when the
	 * remote server returned a NotInitializedException.
	 */
	public void reInit(Context ctx) throws Exception {
		
		// Both the field and the cached "ffNames" entry are cleared, so init cannot reuse the old
		// names and has to call the remote init again.
		names = null;
		_settings.remove("ffNames");
		// The call runs with create=false and deletingVault=false whatever the first init used, so
		// a reInit never creates remote files.
		init(ctx, false, _settings, false);
	}
	
	/**
	 * Initialize the service.
	 * 
	 * @param context the application context
	 * @param create true to create new remote files, false to not
	 * @param settings global settings
	 * @param deletingVault if ff is currently trying to delete the vault
	 */
	public void init(
			Context ctx, 
			boolean create, 
			Map settings, 
			boolean deletingVault) 
			throws Exception {
		
		_settings = settings;
		_deletingVault = deletingVault;
		// While the vault is being deleted, no stub is built and the names stay unset; most
		// methods check _deletingVault and return before they touch either.
		if (_deletingVault) {
			return;
		}
		
		FfMatrixServiceServiceLocator locator = new FfMatrixServiceServiceLocator();
		
		// Each of the settings below is optional; when one is missing, the locator's default
		// address or the context user and password are used.
		String serviceURL = (String) settings.get("serviceURL");
		if (serviceURL == null) {
			serviceURL = locator.getMxffFfMatrixServiceAddress();
		}
		
		String u = (String) settings.get("authUsername");
		if (u == null) {
			u = ctx.getUser();
		}
		
		String p = (String) settings.get("authPassword");
		if (p == null) {
			p = ctx.getPassword();
		}
		
		service = locator.getMxffFfMatrixService(new URL(serviceURL));
		MxffFfMatrixServiceSoapBindingStub serviceStub =
			(MxffFfMatrixServiceSoapBindingStub) service;
		
		// The session is kept so that start, the calls that follow and commit or abort all reach
		// the same server-side state.
		serviceStub.setMaintainSession(true);
		serviceStub.setUsername(u);
		serviceStub.setPassword(p);
		String timeoutStr = (String) settings.get("timeout");
		if (timeoutStr == null) {
			timeoutStr = "300";
		}
		// The timeout setting is in seconds and the stub expects milliseconds; the default of
		// "300" gives 300000. A value that is not an integer makes parseInt throw.
		int timeout = 1000 * Integer.parseInt(timeoutStr);
		serviceStub.setTimeout(timeout);
		
		// A names object already stored in the settings is reused, and then the remote init is
		// skipped.
		names = (ffNames) settings.get("ffNames");
		
		if (names == null) {
		
			Map serverSettings = (Map) settings.get("server");

			try {
				// The server's init reply is handed to the base init, which is expected to store
				// the names under "ffNames" in the settings.
				String schema = service.init(marshal(serverSettings), create);
				ctx.printTrace("VERBOSE", schema);
				// First, initialize all our globals
				super.init(ctx, settings, create, schema);
				names = (ffNames) settings.get("ffNames");
				
				/**
				 * Get the version from the names object
				 */
				_interfaceVersion = names.getInterfaceVersion();
				
			}
			catch (java.rmi.RemoteException re) {
				throw new mxffException(re);
			}
		}
		
	}

	/**
	 * Check a a RemoteException to see if it was a NotInitializedException
	 * from the remote server.  Axis needs this kind of goofy check
	 */
	private boolean checkNotInit(RemoteException re) {
		String remoteMessage = re.getMessage();
		// Axis may deliver the server's exception as a generic RemoteException, so the message
		// text is checked as a fallback.
		if ((Object) re instanceof com.calnera.mxff.NotInitializedException) {
			return true;
		} else {
			// A RemoteException with a null message would throw here.
			if (remoteMessage.indexOf("NotInitializedException") >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If the remote web service provider needs updates after services such
	 * as create, connect, checkin, etc... send a start message with bWriteAccess
	 * 
	 * @param context the application context
	 * @param bWriteAccess whether to update the requested objects
	 * @param deletingVault if ff is currently trying to delete the vault...some work should stop
	 */
	public void start(
			Context ctx,
			boolean bWriteAccess,
			boolean deletingVault) 
			throws Exception {
		
		_deletingVault = deletingVault;
		if (_deletingVault) {
			return;
		}
		
		try {
			if (bWriteAccess) {
				// The loop runs at most INIT_ATTEMPTS times; each NotInitializedException causes
				// one reInit and one more try, and if every try hits that error the method falls
				// out of the loop.
				for (int i = INIT_ATTEMPTS; i-- > 0;) {
					try {
						getService().start(bWriteAccess);
						updates = true;
						return;
					} catch (java.rmi.RemoteException re) {
						if (checkNotInit(re)) {
							reInit(ctx);
						} else {
							throw re;
						}
					}
				}
			}
		}
		catch (java.rmi.RemoteException re) {
			throw new mxffException(re);
		}
		
	}
	
	/**
	 * Performs implementation-specific post-transactional activity for
	 * successful completion.
	 * 
	 * @param context the application context
	 */
	public void commit(Context ctx) throws Exception {
		if (_deletingVault) {
			return;
		}		
		try {
			// The updates flag is cleared even when no remote commit is needed, so prepare after
			// the transaction does nothing.
			updates = false;
			// The server is only told to commit when a call in this transaction went through
			// getService.
			if (active) {
				getService().commit();
				active = false;
			}
		}
		catch (java.rmi.RemoteException re) {
			throw new mxffException(re);
		}
	}
	
	/**
	 * Performs implementation-specific post-transactional activity for
	 * UN-successful completion.
	 * 
	 * @param context the application context
	 */
	public void abort(Context ctx) throws Exception {
		if (_deletingVault) {
			return;
		}
		try {
			updates = false;
			if (active) {
				getService().abort();
				active = false;
			}
		}
		catch (java.rmi.RemoteException re) {
			throw new mxffException(re); 
		}
	}
	
	/**
	 * Find a Business Object based on its type, name, and revision.
	 * 
	 * @param context the application context
	 * @param type business object type
	 * @param name business object name
	 * @param rev business object revision
	 * @return ffBusinessObject containing the basic business object data
	 */
	public ffBusinessObject lookupTNR(
			Context ctx, 
			String type, 
			String name, 
			String rev) 
			throws Exception {

		if (_deletingVault) {
			return null;
		}
		
		// Like the other remote calls, the lookup gets one retry after a reInit; if the server
		// reports it is not initialized on both tries, the method returns null.
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				String symType = names.getSymbolicName("type", type);
				if (symType == null) {
					return null;
				}
				return (ffBusinessObject)marshal(
						getService().lookupTNR(ctx.getUser(), symType, name, rev));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Queries the server if any type, name, revision of the business
	 * objects have a value.
	 * 
	 * @param context the application context
	 * @param type business object type
	 * @param name business object name
	 * @param rev business object revision
	 * @param owner the owner of the business object
	 * @param where where expression to use
	 * @param expand true to expand the relationships of the business object
	 * @param objs max number of objects to return
	 * @return array of ffBusinessObjects
	 */
	public ffBusinessObject[] query(
			Context ctx, 
			String type, 
			String name, 
			String rev, 
			String owner, 
			String where, 
			boolean expand,
			int objs)
			throws Exception {

		if (_deletingVault) {
			return new ffBusinessObject[0];
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {

				String symType = expandPattern(ctx, "type", type);
				String symOwner = expandPattern(ctx, "user", owner);
			
				// An empty expansion means no type or owner had a symbolic name, so the query is
				// skipped and null is returned.
				if (symType.length() == 0 || symOwner.length() == 0) {
					return null;
				}
				
				MxffFfBusinessObject[] server = getService().query(ctx.getUser(), 
						symType, name, rev, symOwner, where, expand, objs);
				if (server == null) {
					return null;
				}
				ffBusinessObject[] client = new ffBusinessObject[server.length];
				for (int x = 0; x < client.length; x++) {
					client[x] = (ffBusinessObject)marshal(server[x]);
				}
				return client;

			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the next ffBusinessObjects from a previous query.
	 * 
	 * @param context the application context
	 */
	public ffBusinessObject[] queryNext(
			Context ctx)
			throws Exception {

		if (_deletingVault) {
			return new ffBusinessObject[0];
		}
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				MxffFfBusinessObject[] server = getService().queryNext();
				// A null page is returned as an empty array here, whereas query returns null when
				// the server gives null.
				if (server == null) {
					return new ffBusinessObject[0];
				}
				ffBusinessObject[] client = new ffBusinessObject[server.length];
				for (int x = 0; x < client.length; x++) {
					client[x] = (ffBusinessObject)marshal(server[x]);
				}
				return client;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get the relationships of a given ffBusinessObject.
	 * 
	 * @param context the application context
	 * @param oids oids to query against
	 * @param rel relationship symbolic name
	 * @param fromFlag true to shoot from the object ("to" in relationship), false to reverse
	 * @return array of ffRelationships
	 */
	public ffRelationship[] getRelationships(
			Context ctx, 
			String[] oids, 
			String rel, 
			boolean fromFlag) 
			throws Exception {

		if (_deletingVault) {
			return new ffRelationship[0];
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				String symRel = expandPattern(ctx, "relationship", rel);
				if (symRel.length() == 0) {
					return null;
				}
				MxffFfRelationship[] server = getService().getRelationships(ctx.getUser(), 
						marshal(oids), symRel, fromFlag);
				if (server == null) {
					return null;
				}
				ffRelationship[] client = new ffRelationship[server.length];
				for (int x = 0; x < client.length; x++) {
					client[x] = (ffRelationship)marshal(server[x]);
				}
				return client;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get the basic data of a ffBasics object.
	 * 
	 * @param context the application context
	 * @param oid oid to find
	 * @return ffBasics
	 */
	public ffBasics getBasics(Context ctx, String oid) throws Exception {

		if (_deletingVault) {
			return null;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return marshal(getService().getBasics(ctx.getUser(), oid));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get the basic data for a number of ffBasics objects.
	 * 
	 * @param context the application context
	 * @param oids oids to find
	 * @return array of ffBasics
	 */
	public ffBasics[] getBasicsList(Context ctx, String[] oids) throws Exception {

		if (_deletingVault) {
			return new ffBasics[0];
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				MxffFfBasics[] list = getService().getBasicsList(ctx.getUser(), marshal(oids));
				if (list == null) {
					return null;
				}
				ffBasics[] rc = new ffBasics[list.length];
				for (int y = 0; y < list.length; y++) {
					rc[y] = marshal(list[y]);
					list[y] = null;				// help gc
				}
				return rc;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get all the attributes of an ffBasics object.
	 * 
	 * @param context the application context
	 * @param oid oid to search against
	 * @return Map of attributes
	 */
	public Map getAllAttributes(Context ctx, String oid) throws Exception {
		
		// Unlike the reads above, this does not check _deletingVault. After both tries fail it
		// returns null.
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return marshal(getService().getAllAttributes(ctx.getUser(), oid));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the symbolic name for a real name.
	 * 
	 * @param context the application context
	 * @param type object type to find
	 * @param real real name of the object
	 * @return symbolic name
	 */
	public String getSymbolicName(
			Context ctx,
			String type, 
			String real) throws Exception {

		// A real name with no symbolic form comes back unchanged rather than as null.
		try {
			String result = names.getSymbolicName(type, real);
			if (result != null) {
				return result;
			}
			return real;
		} catch (java.rmi.RemoteException re) {
			throw new mxffException(re);
		}
	}
	
	/**
	 * Get a specific attribute of a ffBasics object.	
	 * 
	 * @param context the application context
	 * @param oid oid to search against
	 * @param attr symbolic name of attribute to get 
	 * @return value of the attribute
	 */
	public String getSingleAttribute(
			Context ctx, 
			String oid, 
			String attr) 
			throws Exception {

		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				String symAttr = names.getSymbolicName("attribute", attr);
				if (symAttr == null) {
					return null;
				}
				return getService().getSingleAttribute(ctx.getUser(), oid, symAttr);
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/**
	 * Get a specific attribute of a multiple ffBasics objects.	
	 * 
	 * @param context the application context
	 * @param oids oids to search against
	 * @param attr symbolic name of attribute to get 
	 * @return values of the attribute
	 */
	public String[] getSingleAttributeList(
			Context ctx, 
			String[] oids, 
			String attr) throws Exception {

		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				String symAttr = names.getSymbolicName("attribute", attr);
				if (symAttr == null) {
					return null;
				}
				return marshal(getService().getSingleAttributeList(ctx.getUser(), marshal(oids), symAttr));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;

	}
	
	/**
	 * Check if a given ffBasics currently has an attribute
	 * 
	 * @param context the application context
	 * @param basics ffBasics object to search
	 * @param attr symbolic name of attribute
	 * @return true if object has attribute, else false
	 */ 
	public boolean hasAttribute(
			Context ctx, 
			ffBasics basics, 
			String attr) 
			throws Exception {

		/**
		 * optimization:  since the names cache is in memory already on the client
		 * we can get hasAttribute without an RPC here, saving some time
		 */
		attr = names.getSymbolicName("attribute", attr);
		if (attr == null) {
			return false;
		}

		String type = null;
		if (basics instanceof ffBusinessObject) {
			type = names.getSymbolicName("type", basics.getType());
		} else {
			type = names.getSymbolicName("relationship", basics.getType());
		}

		return names.hasAttribute(type, attr);
	}
	
	/**
	 * Set the non-null attributes of an ffBasics object.	
	 * 
	 * @param context the application context
	 * @param basics ffBasics object
	 */
	public void setAttributes(Context ctx, ffBasics basics) throws Exception {

		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				getService().setAttributes(ctx.getUser(), marshal(basics));
				return;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}
	
	/**
	 * Create an ffBusinessObject
	 * 
	 * @param context the application context
	 * @param type business object type
	 * @param name name of business object
	 * @param rev revision of business object
	 * @param policy policy of business object
	 * @return ffBusinessObject representing the created object
	 */
	public ffBusinessObject create(
			Context ctx, 
			String type, 
			String name, 
			String rev, 
			String policy) throws Exception {
		
		if (_deletingVault) {
			return null;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				String symType = names.getSymbolicName("type", type);
				if (symType == null) {
					return null;
				}
				return (ffBusinessObject)marshal(getService().create(ctx.getUser(), 
					symType, name, rev, policy));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Create a copy of an ffBusinessObject.
	 * 
	 * @param context the application context
	 * @param oid oid to make a copy of
	 * @param name name of the copy
	 * @param rev revision of the copy
	 * @return ffBusinessObject representing the copy
	 */
	public ffBusinessObject createCopy(
			Context ctx, 
			String oid, 
			String name, 
			String rev) 
			throws Exception {

		if (_deletingVault) {
			return null;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
			return (ffBusinessObject)marshal(getService().createCopy(ctx.getUser(), 
					oid, name, rev));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Create a relationship between two ffBusinessObjects
	 * 
	 * @param context the application context
	 * @param rel relationship type
	 * @param from oid of object to shoot from
	 * @param to oid of object to shoot to
	 * @return ffRelationship representing the created relationship
	 */
	public ffRelationship connect(
			Context ctx, 
			String rel, 
			String from, 
			String to) 
			throws Exception {

		if (_deletingVault) {
			return null;
		}
		
		// The name is mapped once, before the loop, so a retry reuses the mapped value.
		rel = names.getSymbolicName("relationship", rel);
		if (rel == null) {
			return null;
		}
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return (ffRelationship)marshal(getService().connect(ctx.getUser(), rel, from, to));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Remove an ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid oid to remove 
	 */
	public void remove(Context ctx, String oid) throws Exception {

		if (_deletingVault) {
			return;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				getService().remove(ctx.getUser(), oid);
				return;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}
	
	/**
	 * Get a array of files associated with a specific ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid oid to find files for
	 * @return array of ffFile representing the oid's files
	 */
	public ffFile[] getFiles(Context ctx, String oid) throws Exception {

		if (_deletingVault) {
			return new ffFile[0];
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				MxffFfFile[] list = getService().getFiles(ctx.getUser(), oid);
				if (list == null) {
					return null;
				}
				ffFile[] rc = new ffFile[list.length];
				for (int x = 0; x < list.length; x++) {
					rc[x] = marshal(list[x]);
					list[x] = null;				// help gc
				}
				return rc;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Remove a file from an ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid business object oid
	 * @param file file name to remove
	 * @return true if the file was removed, else false 
	 */
	public boolean removeFile(
			Context ctx, 
			String oid, 
			String file)
			throws Exception {

		if (_deletingVault) {
			return false;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return getService().removeFile(ctx.getUser(), oid, file);
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return false;
	}
	
	/**
	 * Perform checkout actions on file service engine as needed.
	 * 
	 * @param context the application context
	 * @param oid oid of object to find files for
	 * @param format format to checkout
	 * @param location location to copy to on server (use null for client)
	 * @param version true for version, 
	 * @param file location of file to create
	 * @return map containing name value pairs, alias mapped to symbolic name
	 */
	public Map checkout(Context ctx, 
			String oid, 
			String format, 
			String location, 
			boolean version, 
			String file) 
			throws Exception {

		if (_deletingVault) {
			return new HashMap();
		}		
		
		format = names.getSymbolicName("format", format);
		if (format == null) {
			return null;
		}
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return marshal(getService().checkout(ctx.getUser(), oid, format, location, version, file));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Set stuff up for a check in, i.e. any extra work the server
	 * needs to do before the checkin.
	 * 
	 * @param context the application context
	 * @param oid oid of object to checkin to
	 * @param format type of format
	 * @return a map containing attribute names and values, or null if error
	 */
	public Map preCheckin(Context ctx, String oid, String format) throws Exception {

		if (_deletingVault) {
			return new HashMap();
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				return marshal(getService().preCheckin(ctx.getUser(), oid, format));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Part one of the checkin process.  Returns the name/value pairs
	 * the server provides for the checkin.
	 * 
	 * @param context the application context
	 * @param oid oid of object to checkin to
	 * @param format format to checkin
	 * @param file file to checkin
	 * @param store store of the file
	 * @param location location of the file
	 * @param version whether to version or replace the current file
	 * @return map containing name/value pairs from the server, with symbolic
	 *     attribute names remapped to real names
	 */
	public Map checkinStart(
			Context ctx, 
			String oid, 
			String format, 
			String file,
			String store, 
			String location,
			boolean version) 
			throws Exception {

		if (_deletingVault) {
			return new HashMap();
		}		
		
		// Neither mapped value is checked for null; an unknown format or store is sent to the
		// server as null.
		format = names.getSymbolicName("format", format);
		store = names.getSymbolicName("store", store);
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				// The server takes its arguments in the order store, location, format, file, which
				// differs from this method's own order.
				return marshal(getService().checkinStart(ctx.getUser(), oid, store, 
						location, format, file, version));
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * Finish the checkin process, i.e. set the current version or alternate
	 * 
	 * @param context the application context
	 * @param oid oid of object to checkin to
	 * @param file location of the checked in file
	 * @param format format to checkin
	 * @param store store of the file
	 * @param size file size
	 *
	 */
	public void checkinEnd(
			Context ctx, 
			String oid, 
			String file,
			String format,
			String store, 
			long size,
			boolean version,
			String alias) 
			throws Exception {

		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				// The server takes the file before the oid, the reverse of this method's own
				// order.
				getService().checkinEnd(ctx.getUser(), file, oid, format, 
						store, size, version, alias);
				return;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}
	
	/**
	 * Prepare for a database commit, if needed
	 * 
	 * @param context the application context 
	 */
	public void prepare(Context ctx) throws Exception {
		
		if (_deletingVault) {
			return;
		}
		try {
			// Only transactions opened by start with write access ask the server to prepare.
			if (updates) {
				getService().prepare();
			}
		}
		catch (java.rmi.RemoteException re) {
			throw new mxffException(re);
		}
	}
	
	/**
	 * Checkin a file that represents part of a business object.
	 * 
	 * @param context the application context
	 * @param oid oid of object to checkin to
	 * @param format format to checkin
	 * @param store store of the file
	 * @param file file to checkin
	 * @param location location of the file (not sent to the server)
	 * @param version true if the file is a version, else false for alternate
	 */
	public void checkin(
			Context ctx, 
			String oid, 
			String format, 
			String store, 
			String file,
			String location,
			boolean version,
			String alias) 
			throws Exception {

		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				// The location is not sent; the server gets only the arguments listed here.
				getService().checkin(ctx.getUser(), oid, format, store, file, version, alias);
				return;		
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}
	/**
	 * Add an interface to an ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid oid of the business object
	 * @param interfaceName interface symbolic name
	 */
	public void addInterface(
			Context ctx, 
			String oid, 
			String interfaceName) 
			throws Exception {

		// Interface calls need interface version 12 or later; with an older server they do
		// nothing.
		if (!isAtLeast("12")) {
			return;
		}
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				getService().addInterface(ctx.getUser(), oid, interfaceName);
				return;		
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}

	/**
	 * Delete an interface from an ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid oid of the business object
	 * @param interfaceName interface symbolic name
	 */
	public void deleteInterface(
			Context ctx, 
			String oid, 
			String interfaceName) 
			throws Exception {

		if (!isAtLeast("12")) {
			return;
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				getService().deleteInterface(ctx.getUser(), oid, interfaceName);				
				return;		
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
	}

	/**
	 * Get the interfaces of AN ffBusinessObject
	 * 
	 * @param context the application context
	 * @param oid oid of the business object
	 * @return the array of interfaces
	 */
	public String[] getInterfaces(
			Context ctx, 
			String oid) 
			throws Exception {

		if (!isAtLeast("12")) {
			return new String[0];
		}
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				MxffFfString[] results = getService().getInterfaces(ctx.getUser(), oid);				
				// A null result from the server would throw here, unlike the other list calls.
				String[] rc = new String[results.length];
			
				for (int x = 0; x < results.length; x++) {
					rc[x] = results[x].getString();
				}
				
				
				return rc;		
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}

	/**
	 * Query for relationships based on a where expression and a type
	 * 
	 * @param context the application context
	 * @param rel type of relationship
	 * @param where where expression to use
	 * @param objs max number of relationships to return
	 * @return array of relationships for given criteria
	 */
	public ffRelationship[] relQuery(
			Context ctx,
			String rel, 
			String where,
			int objs) 
			throws Exception {

		if (!isAtLeast("12")) {
			return new ffRelationship[0];
		}		
		
		if (_deletingVault) {
			return new ffRelationship[0];
		}		
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {

				String symRel = expandPattern(ctx, "relationship", rel);

				if (symRel.length() == 0) {
					return null;
				}
				
				MxffFfRelationship[] rels = getService().relQuery(ctx.getUser(), symRel, where, objs);
				if (rels == null) {
					return null;
				}
				ffRelationship[] rc = new ffRelationship[rels.length];
			
				for (int x = 0; x < rels.length; x++) {
					rc[x] = (ffRelationship)marshal(rels[x]);
				}
				return rc;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}
		return null;
	}
	
	/**
	 * true if $version is less than or equal to the version of the client
	 * 
	 * @param checkVersion version to check against the client version, i.e. _interfaceVersion 
	 * 
	 * @return true if $version is less than or equal to the version of the client
	 */	private boolean isAtLeast(String checkVersion) {

		int [] checkAgainstVersion = parseVersionString(checkVersion);
		int [] clientVersion = parseVersionString(_interfaceVersion);
		
		/**
		 * run through, checking the possibly non-0 elements of checkAgainstVersion
		 * against clientVersion
		 */
		for (int x = 0; x < 4; x++) {
			if (clientVersion[x] < checkAgainstVersion[x]) {
				return false;
			} else if (clientVersion[x] > checkAgainstVersion[x]) {
				return true;
			}
		}
		
		/**
		 * if we get here, everything is equal
		 */
		for (int x = 0; x < 4; x++) {
			if (clientVersion[x] != checkAgainstVersion[x]) {
				return false;
			}
		}
		
		return true;
	}
	
	public static void main(String[] args) {
		
		// Each line prints true when isAtLeast agrees with the expected result, not the result
		// itself; "12" against client "11" is expected to be false.
		System.out.println(isAtLeastVersion(false, "12", "11"));
		System.out.println(isAtLeastVersion(false, "10.3.0.0", "10.0.0.1"));
		System.out.println(isAtLeastVersion(true, "10.0.0.0", "10.0.0.1"));
		System.out.println(isAtLeastVersion(false, "10.0.0.1", "9"));
		System.out.println(isAtLeastVersion(false, "10.1.0.0", "10.0.0.1"));
		System.out.println(isAtLeastVersion(true, "10.1.0.0", "10.1.0.0"));
		System.out.println(isAtLeastVersion(false, "12.1.0.0", "10.1.0.0"));
		System.out.println(isAtLeastVersion(true, "10.5.3.1", "10.5.3.2"));
		System.out.println(isAtLeastVersion(false, "14", "13.0.0.0"));
	}
	
	/**
	 * make sure isAtLeast is right...use the real algorithm, but test the results
	 */
	private static boolean isAtLeastVersion(
			boolean expect, 
			String checkVersion, 
			String clientVersion) {
		
		ffWebServiceProvider prov = new ffWebServiceProvider();
		// This sets the shared static version, so these checks change what every instance sees
		// until the next init.
		_interfaceVersion = clientVersion;
		return expect == prov.isAtLeast(checkVersion);
		
	}
	
	/**
	 * parse a string in the format major.minor.fix.build
	 * 
	 * 
	 * @param versionStr a string in the format major.minor.fix.build
	 * 
	 * @return an array with 4 elements, containing integer 
	 * values for the elements
	 */
	private static int[] parseVersionString(String versionStr) {
		
		// A part that is not an integer makes parseInt throw NumberFormatException;
		// a null string makes the tokenizer throw before any part is read.
		StringTokenizer list = new StringTokenizer(versionStr, ".");
		int[] rc = {0, 0, 0, 0};
		
		for (int x = 0; x < 4; x++) {
			if (list.hasMoreTokens()) {
				rc[x] = Integer.parseInt(list.nextToken());
			}
		}
		
		return rc;
	}
	
	/**
	 * Get the next relationships from a previous relQuery
	 * 
	 * @param context the application context
	 */
	public ffRelationship[] relQueryNext(
			Context ctx)
			throws Exception {

		if (!isAtLeast("12")) {
			return new ffRelationship[0];
		}
		
		if (_deletingVault) {
			return new ffRelationship[0];
		}
		
		for (int i = INIT_ATTEMPTS; i-- > 0;) {
			try {
				MxffFfRelationship[] server = getService().relQueryNext();
				if (server == null) {
					return new ffRelationship[0];
				}
				ffRelationship[] client = new ffRelationship[server.length];
				for (int x = 0; x < client.length; x++) {
					client[x] = (ffRelationship)marshal(server[x]);
				}
				return client;
			} catch (java.rmi.RemoteException re) {
				if (checkNotInit(re)) {
					reInit(ctx);
				} else {
					throw new mxffException(re);
				}
			}
		}		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calnera.mxff.ffProvider#getPassword(matrix.db.Context)
	 */
	public String getPassword(Context ctx) {
		
		// Returns the same credentials that init gave the stub: the settings entry if present,
		// otherwise the context's.
		String p = (String) _settings.get("authPassword");
		if (p == null) {
			p = ctx.getPassword();
		}
		
		return p;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calnera.mxff.ffProvider#getUser(matrix.db.Context)
	 */
	public String getUser(Context ctx) {
		
		String u = (String) _settings.get("authUsername");
		if (u == null) {
			u = ctx.getUser();
		}
		
		return u;
	}
}
