package com.calnera.mxff;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPOSupport;
import matrix.db.MQLCommand;
import matrix.util.Mime64;

import mxff.ffBasics;
import mxff.ffBusinessObject;
import mxff.ffFile;
import mxff.ffRelationship;

/**
 * The <code>mxFF</code> class implements the mxff vault JPO methods. Each
 * call is delegated to an <code>ffProvider</code>, with results kept in a
 * per-vault <code>ffCache</code>.
 * 
 * The vault settings are given as XML. A non-standard provider or cache can
 * be selected by a <code>provider</code> or <code>cache</code> element whose
 * <code>class</code> child element holds the class name in its
 * <code>value</code> attribute.
 */
public class mxFF {

	/**
	 * Parsed settings map per vault name, shared by all instances.
	 */
	final static Map vaultSettings = Collections.synchronizedMap(new HashMap());

	/**
	 * Cache per vault name, shared by all instances.
	 */
	final static Map vaultCache = Collections.synchronizedMap(new HashMap());

	String _vault;

	String _params;

	Map _settings;

	ffCache cache;

	boolean anyUpdate;

	ffProvider provider;

	private boolean _deletingVault;

	/**
	 * The object loaded for reads and writes. The setters change it directly.
	 */
	ffBasics current;

	/**
	 * Unflushed changes for current only. flush writes them to the provider.
	 */
	ffBasics updates;

	public mxFF(Context context, String [] args)
	throws Exception
	{
		_vault = args[0];
		_params = args[1];
	}

	public static String mql(Context context, String cmd)
	throws Exception
	{
		MQLCommand mql = new MQLCommand();
		mql.executeCommand(context, cmd);
		String result = mql.getError();
		// MQL reports failure through its error text, not an exception, so any non-empty error is
		// turned into an exception here.
		if (result.length() > 0) {
			throw new Exception(result);
		}
		return mql.getResult().trim();
	}

	/*
	 * Vault methods. Below are the standard mxff vault JPOs used to abstract
	 * data sources.
	 */

	/**
	 * This method initializes the XML vault settings
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            whether this is not a slice ("false" for a slice) and
	 *            whether the vault is being deleted.
	 * @return the settings remoteUpdates, localUpdates and normalizeDates,
	 *         one per line
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String init(Context context, String [] args)
	throws Exception
	{
		try {
			// args[1] is "true" while the vault is being deleted. In that case failures are
			// swallowed and the empty string is returned.
			_deletingVault = "true".equals(args[1]);
			checkInit(context, "false".equals(args[0]), false);
			StringBuffer result = new StringBuffer();
			// The reply holds three lines, in the order remoteUpdates, localUpdates,
			// normalizeDates. A missing setting prints as "null".
			result.append(_settings.get("remoteUpdates"));
			result.append("\n");
			result.append(_settings.get("localUpdates"));
			result.append("\n");
			result.append(_settings.get("normalizeDates"));
			return result.toString();
		} catch (Exception e) {
			if (!_deletingVault) {
				throw new mxffException(e);
			}
		}
		return "";
	}

	/**
	 * This method is the JPO implementation to start a vault transaction. This
	 * expires any cached records for the vault.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            slice flag and whether the vault is being deleted.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void start(Context context, String [] args)
	throws Exception
	{
		_deletingVault = "true".equals(args[1]);
		// The cache is dropped, and the other lifecycle methods return early while the vault is
		// being deleted.
		if (_deletingVault) {
			cache = null;
			return;
		}
		// Cached settings are reused here, unlike in init, which always parses them again.
		checkInit(context, false, true);
		boolean isSlice = Boolean.parseBoolean(args[0]);
		provider.start(context, isSlice, _deletingVault);
		//
		// Clear any cached data for the vault
		//
		cache.expire();
		anyUpdate = false;
	}

	/**
	 * This method is the JPO implementation to prepare a transaction.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments (unused).
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void prepare(Context context, String [] args)
	throws Exception
	{
		if (_deletingVault)
			return;
		// Pending set* changes must reach the provider before it prepares the transaction.
		flush(context);
		provider.prepare(context);
	}

	/**
	 * This method is the JPO implementation to commit a transaction.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments (unused).
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void commit(Context context, String [] args)
	throws Exception
	{
		if (_deletingVault)
			return;
		provider.commit(context);
		if (anyUpdate) {
			// This fetches the shared cache again because resetCache may have left this field
			// pointing at a private instance. Clearing that instance would leave stale entries in
			// the shared one.
			cache = (ffCache) vaultCache.get(_vault);
			if (cache != null)
				cache.clear();
		}
	}

	/**
	 * This method is the JPO implementation to abort a transaction.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments (unused).
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void abort(Context context, String [] args)
	throws Exception
	{
		if (_deletingVault)
			return;
		provider.abort(context);
		if (updates != null || anyUpdate) {
			// The set* changes were written to the cached entries too, so they are dropped with
			// the pending ones, from the shared vault cache as on commit.
			updates = null;
			current = null;
			cache = (ffCache) vaultCache.get(_vault);
			if (cache != null)
				cache.clear();
		}
	}

	/**
	 * This method is the JPO implementation to recover a transaction. It is
	 * not implemented.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments (unused).
	 * @throws Exception
	 *             always.
	 */
	public void recover(Context context, String [] args)
	throws Exception
	{
		throw new Exception("not implemented");
	}

	/*
	 * ffBusinessObject methods
	 */

	/**
	 * This method is the JPO implementation of <code>lookup</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            type, name and revision.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String lookup(Context context, String [] args)
	throws Exception
	{
		String type = args[0];
		String name = args[1];
		String rev = args[2];
		//
		// Check the cache
		//
		ffBusinessObject bo = cache.getIndex(type, name, rev);
		if (bo == null) {
			bo = provider.lookupTNR(context, type, name, rev);
			if (bo == null) {
				return "";
			}
			cache.setEntry(bo);
		}
		return bo.getOid();
	}

	/**
	 * This caches every result and returns the oids one per line. When oidsOnly is false, the
	 * first line is "true" or "false", telling whether more results may follow. Two or more
	 * results are tied into one cache group so later attribute or relationship reads can be
	 * batched. For example, three results give "true\noid1\noid2\noid3", or "false\n..." if any
	 * result carries $$NQ set to "true".
	 */
	private String processQueryResults(ffBasics [] results, boolean oidsOnly)
	throws Exception
	{
		StringBuffer oidList = new StringBuffer();
		// This stays "true" unless some result marks the end with $$NQ. A null or empty result
		// list therefore still reports "true".
		String hasMore = "true";
		//
		// Iterate through the results and update the cache
		//
		if (results != null) {
			String gid = null;
			HashSet group = null;
			for (int i = 0; i < results.length; i++) {
				ffBasics result = results[i];
				if ("true".equals(result.attribute("$$NQ")))
					hasMore = "false";
				String oid = result.getOid();
				// A single result gets no group, since there is nothing to batch.
				if (results.length > 1) {
					if (gid == null) {
						gid = cache.nextGroup();
						group = new HashSet();
					}
					result.attribute("$$GROUP", gid);
					group.add(oid);
				}
				cache.setEntry(result);
				if (i > 0)
					oidList.append("\n");
				oidList.append(oid);
			}
			if (gid != null) {
				cache.putGroup(gid, group);
			}
		}
		if (!oidsOnly)
			oidList.insert(0, hasMore + "\n");
		// With no results and oidsOnly true this is the empty string. The trim also drops a
		// trailing newline when only the flag line is present.
		return oidList.toString().trim();
	}

	/**
	 * This method is the JPO implementation of <code>query</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing type
	 *            name, revision, owner, where, expand, expandLevel, limit
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String query(Context context, String [] args)
	throws Exception
	{
		String type = args[0];
		String name = args[1];
		String revision = args[2];
		String owner = args[3];
		String where = args[4];
		boolean expand = Boolean.parseBoolean(args[5]);
		int expandLevel = Integer.parseInt(args[6]);
		int limit = Integer.parseInt(args[7]);
		return processQueryResults(provider.query(context, type, name,
		revision, owner, where, expand, limit), false);
	}

	/**
	 * This method is the JPO implementation of <code>queryNext</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing nothing
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String queryNext(Context context, String [] args)
	throws Exception
	{
		return processQueryResults(provider.queryNext(context), true);
	}

	/**
	 * This method is the JPO implementation of <code>relQuery</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            relationship type pattern, where clause, expandLevel, and limit.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String relQuery(Context context, String [] args)
	throws Exception
	{
		String relType = args[0];
		String where = args[1];
		int expandLevel = Integer.parseInt(args[2]);
		int limit = Integer.parseInt(args[3]);
		return processQueryResults(provider.relQuery(context, relType, where,
		limit), false);
	}

	/**
	 * This method is the JPO implementation of <code>relQueryNext</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing nothing
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String relQueryNext(Context context, String [] args)
	throws Exception
	{
		return processQueryResults(provider.relQueryNext(context), true);
	}

	public String getFromRelationships(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String relType = args[1];
		// An empty relationship type means all types. The type is part of the cache key, so "*"
		// and named types are cached apart.
		if (relType.length() == 0) {
			relType = "*";
		}
		return getRelationships(context, oid, relType, "$$FROMRELS:" + relType);
	}

	public String getToRelationships(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String relType = args[1];
		if (relType.length() == 0) {
			relType = "*";
		}
		return getRelationships(context, oid, relType, "$$TORELS:" + relType);
	}

	/**
	 * The relationship oids for oid are stored on its cache entry under key, one per line, so
	 * repeated calls make no provider call. When oid belongs to a group, the whole group is asked
	 * for at once and every member gets its own cached list. The return value is the list for oid.
	 * An oid with no relationships yields the empty string, not null.
	 */
	private String getRelationships(Context context, String oid, String relType, String key)
	throws Exception
	{
		try {
			String relMapStr = getCurrent(context, oid).attribute(key);
			if (relMapStr != null) {
				return relMapStr;
			}
			// getCurrent is called again here. After a batch fill it may return a different entry
			// than the first call.
			String gid = getCurrent(context, oid).attribute("$$GROUP");
			String [] oids = null;
			String ret = null;
			//
			// Try to get all relationships for the group
			//
			if (gid != null) {
				oids = cache.getGroup(gid);
			}
			if (oids == null) {
				oids = new String [] { oid };
			}
			boolean isFROM = key.startsWith("$$FROMRELS");
			ffRelationship objs [] = provider.getRelationships(context, oids, relType, isFROM);
			//
			// Map the fromids to hashsets of relids
			//
			HashMap relMap = new HashMap();
			// Every asked-for oid starts with an empty set. Oids without relationships then still
			// get "" cached, and the provider is not asked again.
			for (int i = 0; i < oids.length; i++) {
				relMap.put(oids[i], new HashSet());
			}
			if (objs != null) {
				String relgid = null;
				String objgid = null;
				HashSet relgroup = null;
				HashSet objgroup = null;
				for (int i = 0; i < objs.length; i++) {
					ffRelationship obj = objs[i];
					// For a "to" query, the ends are swapped. That way fromoid is always the oid
					// whose list is being built, and tooid is the object at the other end.
					String fromoid = isFROM ? obj.getFrom() : obj.getTo();
					String tooid = isFROM ? obj.getTo() : obj.getFrom();
					cache.setEntry(obj);
					// The far end is cached as a stub holding only its oid. getCurrent fills in
					// its basics later, by group when one was made.
					ffBusinessObject tobo = new ffBusinessObject();
					tobo.setOid(tooid);
					cache.setEntry(tobo);
					// The relationships and their far ends get two separate groups, so each kind
					// can later be loaded in one batch call.
					if (objs.length > 1) {
						if (relgid == null) {
							relgroup = new HashSet();
							relgid = cache.nextGroup();
						}
						obj.attribute("$$GROUP", relgid);
						relgroup.add(obj.getOid());
						if (objgid == null) {
							objgid = cache.nextGroup();
							objgroup = new HashSet();
						}
						tobo.attribute("$$GROUP", objgid);
						objgroup.add(tooid);
					}
					HashSet relset = (HashSet)relMap.get(fromoid);
					// Relationships whose near end was not asked for are cached but left out of
					// every list.
					if (relset != null) {
						relset.add(obj.getOid());
					}
				}
				if (relgid != null) {
					cache.putGroup(relgid, relgroup);
				}
				if (objgid != null) {
					cache.putGroup(objgid, objgroup);
				}
			}
			for (Iterator i = relMap.entrySet().iterator(); i.hasNext();) {
				StringBuffer buf = new StringBuffer();
				Map.Entry entry = (Map.Entry)i.next();
				String askedOid = (String)entry.getKey();
				for (Iterator j = ((HashSet)entry.getValue()).iterator(); j.hasNext();) {
					if (buf.length() > 0)
						buf.append("\n");
					buf.append(j.next());
				}
				relMapStr = buf.toString();
				// Storing through getCurrent may flush pending updates and switch current to askedOid.
				// This means the loop leaves current on the last map entry, not on oid.
				getCurrent(context, askedOid).attribute(key, relMapStr);
				if (oid.equals(askedOid)) {
					ret = relMapStr;
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * ffBusinessObject attribute methods
	 */

	/**
	 * This method is the JPO implementation of <code>getString</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and name.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getString(Context context, String [] args)
	throws Exception
	{
		// The reply is "false" when the attribute is absent. Otherwise it is "true" followed by
		// the value on the next line, so an empty value can be told apart from a missing one.
		String value = getAttribute(context, args[0], args[1]);
		if (value == null) {
			return "false";
		} else {
			return "true" + "\n" + value;
		}
	}

	/**
	 * This method is the JPO implementation of <code>getInteger</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and name.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getInteger(Context context, String [] args)
	throws Exception
	{
		return getString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>getReal</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and name.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getReal(Context context, String [] args)
	throws Exception
	{
		return getString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>getDate</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and name.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getDate(Context context, String [] args)
	throws Exception
	{
		return getString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>getBoolean</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and name.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getBoolean(Context context, String [] args)
	throws Exception
	{
		return getString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>getImage</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            oid.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getImage(Context context, String [] args)
	throws Exception
	{
		// The $$ getters return "" for an absent value instead of the true/false form.
		return getAttributeNotNull(context, args[0], "$$IMAGE");
	}

	/**
	 * This method is the JPO implementation of <code>getDescription</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            oid.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getDescription(Context context, String [] args)
	throws Exception
	{
		return getAttributeNotNull(context, args[0], "$$DESCRIPTION");
	}

	/**
	 * This method is the JPO implementation of <code>getNextRevision</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            oid.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getNextRevision(Context context, String [] args)
	throws Exception
	{
		return getAttributeNotNull(context, args[0], "$$NEXT");
	}

	/**
	 * This method is the JPO implementation of <code>getPrevRevision</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the
	 *            oid.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getPrevRevision(Context context, String [] args)
	throws Exception
	{
		return getAttributeNotNull(context, args[0], "$$PREV");
	}

	public String getBusinessObjectBasics(Context context, String [] args)
	throws Exception
	{
		ffBusinessObject bo = (ffBusinessObject)getCurrent(context, args[0]);
		// An empty or unknown type, owner or policy is replaced by the vault default. Because bo
		// is the cached entry, the change also stays in the cache.
		if ("".equals(bo.getType()) || !checkExists(context, "type", bo.getType())) {
			bo.setType((String)_settings.get("defaultType"));
		}
		if ("".equals(bo.getOwner()) || !checkExists(context, "person", bo.getOwner())) {
			bo.setOwner((String)_settings.get("defaultOwner"));
		}
		if ("".equals(bo.getPolicy()) || !checkExists(context, "policy", bo.getPolicy())) {
			bo.setPolicy((String)_settings.get("defaultPolicy"));
		}
		return bo.toString();
	}

	private boolean checkExists(Context context, String op, String value)
	throws Exception
	{
		// A value containing a double quote would break the quoting of the MQL command, so it is
		// reported as not existing without running MQL. The check uses a case-sensitive match.
		if (value != null && value.indexOf('"') >= 0) {
			return false;
		}
		// list returns the matching names, so a non-empty result means the item exists.
		return mql(context, "list " + op + " \"" + value + "\"" ).length() > 0;
	}

	public String getRelationshipBasics(Context context, String [] args)
	throws Exception
	{
		ffRelationship rel = (ffRelationship)getCurrent(context, args[0]);
		// Only an empty relationship type is replaced by the default; the type is not checked for
		// existence.
		if (rel.getType().equals("")) {
			rel.setType((String)_settings.get("defaultRelationship"));
		}
		return rel.toString();
	}

	/**
	 * This method is the JPO implementation of <code>setString</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setString(Context context, String [] args)
	throws Exception
	{
		return setAttribute(context, args[0], args[1], args[2]);
	}

	/**
	 * This method is the JPO implementation of <code>setReal</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setReal(Context context, String [] args)
	throws Exception
	{
		return setString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>setInteger</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setInteger(Context context, String [] args)
	throws Exception
	{
		return setString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>setDate</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setDate(Context context, String [] args)
	throws Exception
	{
		return setString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>setBoolean</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setBoolean(Context context, String [] args)
	throws Exception
	{
		return setString(context, args);
	}

	/**
	 * This method is the JPO implementation of <code>setImage</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setImage(Context context, String [] args)
	throws Exception
	{
		return setAttribute(context, args[0], "$$IMAGE", args[1]);
	}

	/**
	 * This method is the JPO implementation of <code>setDescription</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setDescription(Context context, String [] args)
	throws Exception
	{
		return setAttribute(context, args[0], "$$DESCRIPTION", args[1]);
	}

	/**
	 * This method is the JPO implementation of <code>setNextRevision</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setNextRevision(Context context, String [] args)
	throws Exception
	{
		return setAttribute(context, args[0], "$$NEXT", args[1]);
	}

	/**
	 * This method is the JPO implementation of <code>setPrevRevision</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and value.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setPrevRevision(Context context, String [] args)
	throws Exception
	{
		return setAttribute(context, args[0], "$$PREV", args[1]);
	}

	/**
	 * This method is the JPO implementation of <code>setType</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and type.
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setType(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String type = args[1];
		getUpdates(context, oid);
		current.setType(type);
		updates.setType(type);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setName</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid,
	 *            name and revision
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setName(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String name = args[1];
		String rev = args[2];
		getUpdates(context, oid);
		((ffBusinessObject)current).setName(name);
		((ffBusinessObject)current).setRevision(rev);
		((ffBusinessObject)updates).setName(name);
		((ffBusinessObject)updates).setRevision(rev);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setOwner</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and owner
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setOwner(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String owner = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setOwner(owner);
		((ffBusinessObject)updates).setOwner(owner);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setPolicy</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and policy
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setPolicy(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String policy = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setPolicy(policy);
		((ffBusinessObject)updates).setPolicy(policy);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setLocker</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and locker
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setLocker(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String locker = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setLocker(locker);
		((ffBusinessObject)updates).setLocker(locker);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setState</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and state
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setState(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String state = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setState(state);
		((ffBusinessObject)updates).setState(state);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setCreated</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and created
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setCreated(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String created = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setCreated(created);
		((ffBusinessObject)updates).setCreated(created);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>setModified</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing the oid
	 *            and modified
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean setModified(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String modified = args[1];
		getUpdates(context, oid);
		((ffBusinessObject)current).setModified(modified);
		((ffBusinessObject)updates).setModified(modified);
		return true;
	}

	/**
	 * This method is the JPO implementation of <code>create</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing type
	 *            name, revision, owner
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String create(Context context, String [] args)
	throws Exception
	{
		String type = args[0];
		String name = args[1];
		String rev = args[2];
		String owner = args[3];
		ffBusinessObject bo = provider.create(context, type, name, rev, owner);
		if (bo == null) {
			return "";
		} else {
			// The cache is reset before the new entry is added, so the entry survives the reset.
			resetCache();
			cache.setEntry(bo);
			return bo.getOid();
		}
	}

	/**
	 * This method is the JPO implementation of <code>createCopy</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            srcbo,name, rev
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String createCopy(Context context, String [] args)
	throws Exception
	{
		String srcOid = args[0];
		String name = args[1];
		String rev = args[2];
		ffBusinessObject obj = provider.createCopy(context, srcOid, name, rev);
		if (obj == null) {
			return "";
		} else {
			resetCache();
			cache.setEntry(obj);
			return obj.getOid();
		}
	}

	/**
	 * This method is the JPO implementation of <code>connect</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing fromid,
	 *            toid, type
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String connect(Context context, String [] args)
	throws Exception
	{
		String fromid = args[0];
		String toid = args[1];
		String type = args[2];
		ffRelationship rel = provider.connect(context, fromid, toid, type);
		if (rel == null) {
			return "";
		} else {
			resetCache();
			cache.setEntry(rel);
			return rel.getOid();
		}
	}

	/**
	 * This method is the JPO implementation of <code>remove</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing oid
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void remove(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		provider.remove(context, oid);
		resetCache();
	}

	/*
	 * Files
	 */

	/**
	 * This method is the JPO implementation of <code>getFiles</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            boOid
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String getFiles(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		// A null file list from the provider is stored too. The next call still asks the provider
		// again, since the cache returns null.
		ffFile files [] = cache.getFiles(oid);
		if (files == null) {
			files = provider.getFiles(context, oid);
			cache.setFiles(oid, files);
		}
		StringBuffer filesStr = new StringBuffer();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (i > 0)
					filesStr.append("\n");
				filesStr.append(files[i].toString());
			}
		}
		return filesStr.toString();
	}

	/**
	 * This method is the JPO implementation of <code>checkin</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            boOid,format,title,fileName,fileLength,comment,append
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void checkin(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String format = args[1];
		String title = args[2];
		String fileName = args[3];
		String fileLength = args[4];
		String comment = args[5];
		boolean append = Boolean.parseBoolean(args[6]);
		provider.checkin(context, boOid, fileName, format, fileLength, title, append, comment);
	}

	/**
	 * This method is the JPO implementation of <code>removeFile</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            boOid,title
	 * @throws Exception
	 *             if the operation fails.
	 */
	public boolean removeFile(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String title = args[1];
		return provider.removeFile(context, boOid, title);
	}

	/**
	 * This serializes the formatToPath hashmap into a string.
	 * 
	 * @param map
	 *            the formatToPath hashmap
	 * @return the Mime64 encoded string
	 * @throws IOException
	 *             if the map cannot be serialized
	 */
	private String serialize(HashMap map)
	throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(bout);
		objectOutputStream.writeObject(map);
		objectOutputStream.flush();
		// The map is Java-serialized and Mime64-encoded, so it can pass back as a JPO string.
		return Mime64.encode(bout.toByteArray());
	}

	/**
	 * This method is the JPO implementation of <code>checkout</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            oid,format,fileName,binary,fileAsOf
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String checkout(Context context, String [] args)
	throws Exception
	{
		String oid = args[0];
		String format = args[1];
		String fileTitle = args[2];
		boolean binary = Boolean.parseBoolean(args[3]);
		String fileAsOf = args[4];
		HashMap formatToPath = (HashMap)provider.checkout(context, oid, format, fileTitle, binary, fileAsOf);
		return serialize(formatToPath);
	}

	/**
	 * This method is the JPO implementation of <code>checkinStart</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            boOid,format,title,fileName,comment,append
	 * @throws Exception
	 *             if the operation fails.
	 */
	public String checkinStart(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String format = args[1];
		String title = args[2];
		String fileName = args[3];
		String comment = args[4];
		boolean append = Boolean.parseBoolean(args[5]);
		return serialize((HashMap)provider.checkinStart(context, boOid, format, title, fileName, comment, append));
	}

	/**
	 * This method is the JPO implementation of <code>checkinEnd</code>
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments representing
	 *            boOid,format,fileTitle,fileName,fileAsOf,fileLength,binary
	 * @throws Exception
	 *             if the operation fails.
	 */
	public void checkinEnd(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String format = args[1];
		String fileTitle = args[2];
		String fileName = args[3];
		String fileAsOf = args[4];
		// The length is parsed as a double and truncated, so "2048.0" gives 2048.
		long fileLength = (long)Double.parseDouble(args[5]);
		boolean binary = Boolean.parseBoolean(args[6]);
		provider.checkinEnd(context, boOid, format, fileTitle, fileName, fileLength, binary, fileAsOf);
	}

	public String preCheckin(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String fileTitle = args[1];

		HashMap formatToPath = (HashMap)provider.preCheckin(context, boOid, fileTitle);

		return serialize(formatToPath);
	}

	/**
	 * This method is the JPO implementation of <code>sqlldr</code>. It is not
	 * implemented.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            an array of <code>String</code> arguments (unused).
	 * @throws Exception
	 *             always.
	 */

	public void sqlldr(Context context, String [] args)
	throws Exception
	{
		throw new Exception("not implemented");
	}

	/*
	 * Internal and utility
	 */

	private ffBasics getCurrent(Context context, String oid)
	throws Exception
	{
		// Reload only when nothing is loaded, when the loaded entry has no type yet (a stub), or
		// when a different oid is asked for. Repeated calls for the same fully loaded oid reuse
		// the loaded entry and make no provider call.
		if (current == null || current.getType() == null || current.getType().length() == 0 || !oid.equals(current.getOid())) {
			// Pending updates for the previous object must be written to the provider before
			// current is replaced. Otherwise the set* calls made on it would be lost, because
			// updates only ever tracks one object.
			flush(context);
			current = cache.getEntry(oid);
			// An entry with an empty type is a stub, such as one put by getRelationships for a
			// related object, so it still needs its basics.
			if (current == null || current.getType() == null || current.getType().length() == 0) {
				if (current != null) {
					// A stub that belongs to a group is filled in together with every other oid of
					// that group in one provider call. Later getCurrent calls on those oids then
					// hit the cache.
					String gid = current.attribute("$$GROUP");
					if (gid != null) {
						String [] oids = cache.getGroup(gid);
						ffBasics [] objs = provider.getBasicsList(context, oids);
						for (int j = 0; j < objs.length; j++) {
							cache.setEntry(objs[j]);
							if (objs[j].getOid().equals(oid)) {
								current = objs[j];
							}
						}
					}
				}
				// This is the fallback when there is no group, or the batch did not return this
				// oid. The basics are then fetched for this single oid.
				if (current == null || current.getType() == null || current.getType().length() == 0) {
					current = provider.getBasics(context, oid);
					cache.setEntry(current);
				}
			}
		}
		return current;
	}

	private ffBasics getUpdates(Context context, String oid)
	throws Exception
	{
		//
		// Load current in case not already loaded
		//
		getCurrent(context, oid);
		// Only one updates object exists between flushes, and it starts as a copy of current. The
		// setters write each change to both current and updates, so reads within the transaction
		// see the new value before it reaches the provider.
		if (updates == null) {
			// The copy uses the same concrete class as current, so the casts to ffBusinessObject
			// in the setters hold for business objects.
			updates = current.getClass().newInstance();
			updates.merge(current);
		}
		return updates;
	}

	private void flush(Context context)
	throws Exception
	{
		// Updates are sent in one setAttributes call. After a write the cache is reset so later
		// reads do not use values from before the write.
		if (updates != null) {
			provider.setAttributes(context, updates);
			updates = null;
			resetCache();
		}
		// current is always dropped, even without updates, so the next getCurrent reads from the
		// cache again.
		current = null;
	}

	private void resetCache()
	throws Exception
	{
		// This swaps in a fresh, empty cache of the same class for this instance only. The shared
		// per-vault cache in vaultCache is left as it is until commit. Entries read before a write
		// therefore stop being served within this transaction.
		cache = cache.getClass().newInstance();
		cache.clear();
		// This marks that the transaction changed data, so commit clears the shared vault cache.
		anyUpdate = true;
	}

	private String getAttributeNotNull(Context context, String oid, String name)
	throws Exception
	{
		String value = getAttribute(context, oid, name);
		return value == null ? "" : value;
	}

	/*
	 * Interfaces
	 */

	public String getInterfaces(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String [] ifaces = provider.getInterfaces(context, boOid);
		StringBuffer sb = new StringBuffer();
		// Interface names are joined with commas and no spaces, for example "A,B". An empty array
		// gives "".
		for (int i = 0; i < ifaces.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(ifaces[i]);
		}
		return sb.toString();
	}

	public void addInterface(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String iface = args[1];
		provider.addInterface(context, boOid, iface);
	}

	public void deleteInterface(Context context, String [] args)
	throws Exception
	{
		String boOid = args[0];
		String iface = args[1];
		provider.deleteInterface(context, boOid, iface);
	}

	/*
	 * Define algorithm for getting attributes. Could be single attribute
	 * requests to a not much better provider, or a getAll request to a
	 * sophisticated provider.
	 */
	private String getAttribute(Context context, String oid, String attributeName)
	throws Exception
	{
		// The order is: the cached value first, then by group, then by single call, then by
		// getAll. A null return means the attribute does not exist after all of these have been
		// tried.
		String value = getCurrent(context, oid).attribute(attributeName);
		if (value == null) {
			String gid = current.attribute("$$GROUP");
			if (gid == null) {
				// Names starting with $$ are built-in fields such as $$DESCRIPTION. Each is
				// fetched alone and cached even when the provider returns null, so a missing value
				// is not asked for again.
				if (attributeName.startsWith("$$")) {
					value = provider.getSingleAttribute(context, oid, attributeName);
					current.attribute(attributeName, value);
				} else if (current.attribute("$$ALL") == null) {
					Map attributes = provider.getAllAttributes(context, oid);
					if (attributes != null) {
						current.attributes().putAll(attributes);
						Object obj = attributes.get(attributeName);
						value = obj == null ? null : obj.toString();
					}
					current.attribute("$$ALL", "true");
				}
			} else {
				// For a grouped object one provider call fetches this attribute for every group
				// member. values[i] is taken to belong to oids[i].
				String [] oids = cache.getGroup(gid);
				String [] values = provider.getSingleAttributeList(context, oids, attributeName);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						// getCurrent switches current to each member in turn. Current may
						// therefore end on a member other than oid.
						getCurrent(context, oids[i]).attribute(attributeName, values[i]);
						if (oid.equals(oids[i])) {
							value = values[i];
						}
					}
				}
			}
		}
		return value;
	}

	/*
	 * This sets an attribute value on the current object.
	 * [0] oid
	 * [1] attributeName
	 * [2] attributeValue
	 * Return success/failure
	 */
	private boolean setAttribute(Context context, String oid, String attributeName, String attributeValue)
	throws Exception
	{
		// $$ names are always accepted. Any other name must be one the provider reports for this
		// object, otherwise nothing changes and false is returned.
		if (attributeName.startsWith("$$") || provider.hasAttribute(context, getCurrent(context, oid), attributeName)) {
			getUpdates(context, oid);
			current.attribute(attributeName, attributeValue);
			updates.attribute(attributeName, attributeValue);
			return true;
		} else {
			return false;
		}
	}

	private void checkInit(Context context, boolean isSlice, boolean allowCaching)
	throws Exception
	{
		// When the vault is being deleted, no settings, cache or provider are set up. The
		// lifecycle methods then return early before using them.
		if (_deletingVault)
			return;
		// Settings are parsed at most once per vault name while caching is allowed. The lock stops
		// two threads from parsing and storing the same vault at once.
		synchronized (vaultSettings) {
			// init passes allowCaching false, so it always parses the XML again and replaces the
			// stored settings for the vault.
			_settings = allowCaching ? (Map)vaultSettings.get(_vault) : null;
			if (_settings == null) {
				// strip out extraneous eof
				String tail = "\n" + "#eof" + "\n";
				if (_params.endsWith(tail)) {
					_params = _params.substring(0, _params.length() - tail.length());
				}
				SAXBuilder sb = new SAXBuilder();
				Document doc = sb.build(new StringReader(_params));
				Element root = doc.getRootElement();
				_settings = makeMap(root);
				// A missing default type, owner or policy is only traced, not an error.
				// getBusinessObjectBasics uses these defaults as they are.
				if (!checkExists(context, "type", (String)_settings.get("defaultType"))) {
					context.printTrace("VERBOSE", "Default Type: '" + _settings.get("defaultType") + "' doesn't exists");
				}
				if (!checkExists(context, "person", (String)_settings.get("defaultOwner"))) {
					context.printTrace("VERBOSE", "Default Owner: '" + _settings.get("defaultOwner") + "' doesn't exists");
				}
				if (!checkExists(context, "policy", (String)_settings.get("defaultPolicy"))) {
					context.printTrace("VERBOSE", "Default Policy: '" + _settings.get("defaultPolicy") + "' doesn't exists");
				}
				vaultSettings.put(_vault, _settings);
			}
		}
		//
		// Initialize cache from settings
		//
		synchronized (vaultCache) {
			// One cache instance is shared by all mxFF objects for the same vault name and lives
			// for the life of the JVM.
			cache = (ffCache)vaultCache.get(_vault);
			if (cache == null) {
				Map cacheSettings = null;
				String className = null;
				// If there is no cache element, or it has no class child, the lookup throws or
				// yields null. The default simple cache with empty settings is then used.
				try {
					cacheSettings = (Map)_settings.get("cache");
					className = (String)cacheSettings.get("class");
				} catch (Exception ex) {
				}
				if (className == null) {
					className = ffSimpleCache.class.getName();
				}
				if (cacheSettings == null) {
					cacheSettings = new HashMap();
				}
				cache = (ffCache)loadClass(context, className).newInstance();
				cache.init(context, cacheSettings);
				vaultCache.put(_vault, cache);
			}
		}
		// The provider is created once per mxFF object, not shared across vaults like the cache.
		// Its default is the web service provider.
		if (provider == null) {
			Map providerSettings = null;
			String className = null;
			try {
				providerSettings = (Map)_settings.get("provider");
				className = (String)providerSettings.get("class");
			} catch (Exception ex) {
			}
			if (className == null) {
				className = "com.calnera.mxff.ffWebServiceProvider";
			}
			if (providerSettings == null) {
				providerSettings = new HashMap();
			}
			provider = (ffProvider)loadClass(context, className).newInstance();
			if (!_deletingVault) {
				provider.init(context, isSlice, providerSettings, _deletingVault);
			}
		}
	}

	/**
	 * This turns the settings XML into nested maps. A child with a value attribute becomes a
	 * string entry, and any other child becomes a nested map built from its own children. For
	 * example, <cache><class value="X"/></cache> gives {cache={class=X}}. When two children have
	 * the same name, the last one wins.
	 */
	private static Map makeMap(Element elt)
	throws Exception
	{
		Map map = new HashMap();
		for (Iterator iter = elt.getChildren().iterator(); iter.hasNext();) {
			Element child = (Element)iter.next();
			String key = child.getName();
			String value = child.getAttributeValue("value");
			if (value == null) {
				map.put(key, makeMap(child));
			} else {
				map.put(key, value);
			}
		}
		return map;
	}

	private static Class loadClass(Context context, String className)
	throws Exception
	{
		try {
			// A class on the normal classpath is preferred. Otherwise the name is loaded as a JPO
			// class through JPOSupport.
			return Class.forName(className);
		} catch (Exception ex) {
			return JPOSupport.newClass(context, className, 0);
		}
	}

	public static void popContext(Context context)
	throws Exception
	{
		execContextUtilMethod("popContext", context);
	}

	public static void pushContext(Context context)
	throws Exception
	{
		execContextUtilMethod("pushContext", context);
	}

	/**
	 * The method is looked up by name at run time. When ContextUtil or the method is absent, or
	 * the call throws, nothing happens and the caller is not told.
	 */
	private static void execContextUtilMethod(String method, Context context)
	{
		// Looked up by reflection; failures are ignored when the class is absent
		try {
			Class contextUtilClass =
			Class.forName("com.calnera.apps.domain.util.ContextUtil");
			Method contextUtilMethod = contextUtilClass.getMethod(method, new Class[] { Context.class });
			contextUtilMethod.invoke(null, new Object[] { context });
		} catch (Exception ex) {
		}
	}

	public String getSymbolicName(Context context, String [] args)
	throws Exception
	{
		String type = args[0];
		String name = args[1];
		return provider.getSymbolicName(context, type, name);
	}

	/**
	 * Returns the configuration-assigned user for this context
	 * 
	 * @param context
	 * @return configuration-assigned user for this context
	 * @throws Exception
	 */
	public String getUser(Context context, String [] args)
	throws Exception
	{
		return provider.getUser(context);
	}

	/**
	 * Returns the configuration-assigned password for this context
	 * 
	 * @param context
	 * @return configuration-assigned password for this context
	 * @throws Exception
	 */
	public String getPassword(Context context, String [] args)
	throws Exception
	{
		return provider.getPassword(context);
	}

}
