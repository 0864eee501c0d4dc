package com.calnera.mxff;

import java.util.Map;

import matrix.db.Context;

import mxff.ffBasics;
import mxff.ffBusinessObject;
import mxff.ffFile;
import mxff.ffRelationship;

/**
 * A class used to define the interface to a service provider
 */

public interface ffProvider {
/**
 * This method is used to initialize the service provider.
 * Init could be called more than once if the service provider provides more than one service
 * @param ctx The context object to use
 * @param up If true it is ok to update the PLM-DB, otherwise changes only to the local or sdb should be made 
 * @param nameMap Map of symbolic names to real names
 * @param loopBack If true then we are doing a loopback, otherwise we are replicating
 * @throw Exception
 */
	public void init(Context ctx,boolean up,Map nameMap,boolean loopBack) throws Exception;

/**
 * Starts a PLM transaction
 * @param ctx The context object to use
 * @param isUpdate start in update mode, otherwise read only mode
 * @param readUncommitted start in read mode if not update, otherwise db mode
 * @throw Exception
 */
	public void start(Context ctx,boolean isUpdate,boolean readUncommitted) throws Exception;

/**
 * Prepares to complete a PLM transaction
 * @param ctx The context object to use
 * @throw Exception
 */
	public void prepare(Context ctx) throws Exception;

/**
 * Commits a PLM transaction
 * @param ctx The context object to use
 * @throw Exception
 */
	public void commit(Context ctx) throws Exception;

/**
 * Aborts a PLM transaction
 * @param ctx The context object to use
 * @throw Exception
 */
	public void abort(Context ctx) throws Exception;

/**
 * Look up a business object using a specified TNR (Name)
 * @param ctx The context object to use
 * @param type type of business object to lookup
 * @param name name of business object to lookup
 * @param revision revision of business object to lookup
 * @return ff basics of business object
 * @throw Exception
 */
	public ffBusinessObject lookupTNR(Context ctx,String type,String name,String revision) throws Exception;

/**
 * Query business objects 
 * @param ctx The context object to use
 * @param type type of business object to query
 * @param name name of business object to query, wildcards are allowed
 * @param revision revision of business object to query, wildcards are allowed
 * @param owner owner of business object to query, wildcards are allowed
 * @param where pass through where clause
 * @param latest if true only return latest revisions of objects
 * @param querySize number of objects to return on each call, 0 means return all objects on first call
 * @return ff basics of businsss objects matching query parameters
 * @throw Exception
 */
	public ffBusinessObject[] query(Context ctx,String type,String name,String revision,String owner,String where,boolean latest,int querySize) throws Exception;

/**
 * Query business objects 
 * @param ctx The context object to use
 * @return ff basics of businsss objects matching query parameters
 * @throw Exception
 */
	public ffBusinessObject[] queryNext(Context ctx) throws Exception;

/**
 * Get Relelationships to or from an object
 * @param ctx The context object to use
 * @param fromBaseOids Array of oids in question
 * @param relType optional specification of relationship type
 * @param fromFlag if true then return froms, otherwise return tos
 * @return ff relationship objects.
 * @throw Exception
 */
	public ffRelationship[] getRelationships(Context ctx,String[] fromBaseOids,String relType,boolean fromFlag) throws Exception;

/**
 * Get the basic attributes of the object
 * @param ctx The context object to use
 * @param oid oid of object in question
 * @return ff basics of business object.
 * @throw Exception
 */
	public ffBasics getBasics(Context ctx,String oid) throws Exception;

/**
 * Get the basic attributes of the objects
 * @param ctx The context object to use
 * @param oids oids of objects to get attributes for
 * @return ff basics of business objects.
 * @throw Exception
 */
	public ffBasics[] getBasicsList(Context ctx,String[] oids) throws Exception;

/**
 * Get the all of the attributes of the object
 * @param ctx The context object to use
 * @param oid oid of object in question
 * @return attribute map
 * @throw Exception
 */
	public Map getAllAttributes(Context ctx,String oid) throws Exception;

/**
 * Get symbolic name
 * @param ctx The context object to use
 * @param type real type name
 * @param real real name
 * @return symbolic name
 * @throw Exception
 */
	public String getSymbolicName(Context ctx,String type,String real) throws Exception;

/**
 * Gets the real attribute value of a business object
 * @param ctx The context object to use
 * @param oid oid of object in question
 * @param attrSymbolicName symbolic name of the attribute in question
 * @return value
 * @throw Exception
 */
	public String getSingleAttribute(Context ctx,String oid,String attrSymbolicName) throws Exception;

/**
 * Gets the real attribute value of a business objects
 * @param ctx The context object to use
 * @param oids oids of object in question
 * @param attrSymbolicName symbolic names of the attribute in question
 * @return value
 * @throw Exception
 */
	public String[] getSingleAttributeList(Context ctx,String[] oids,String attrSymbolicName) throws Exception;

/**
 * Checks to see that the attribute in question can be set on the object
 * @param ctx The context object to use
 * @param info business object
 * @param attrSymbolicName symbolic name of the attribute in question
 * @return If attribute has been defined on the object type
 */
	public boolean hasAttribute(Context ctx,ffBasics info,String attrSymbolicName) throws Exception;

/**
 * Sets the attribute of a business object
 * @param ctx The context object to use
 * @param info ffbasics structure of business object in question
 * @throw Exception
 */
	public void setAttributes(Context ctx,ffBasics info) throws Exception;

/**
 * Creates a business object
 * @param ctx The context object to use
 * @param type type of object to create
 * @param name name of object to create
 * @param revision revision of object to create
 * @param policy policy of object to create
 * @return new object
 * @throw Exception
 */
	public ffBusinessObject create(Context ctx,String type,String name,String revision,String policy) throws Exception;

/**
 * copy a business object
 * @param ctx The context object to use
 * @param oid oid of object to copy from
 * @param reName if not blank rename the copied object
 * @param reRev if not blank revision the copied object
 * @return new object
 * @throw Exception
 */
	public ffBusinessObject createCopy(Context ctx,String oid,String reName,String reRev) throws Exception;

/**
 * Connects two objects with a relationship optionally copying over files
 * @param ctx The context object to use
 * @param relType type of relationship to create
 * @param fromOid from part of connection
 * @param toOid to part of connection
 * @return new object
 * @throw Exception
 */
	public ffRelationship connect(Context ctx,String relType,String fromOid,String toOid) throws Exception;

/**
 * Removes object
 * @param ctx The context object to use
 * @param oid oid of object to remove
 * @throw Exception
 */
	public void remove(Context ctx,String oid) throws Exception;

/**
 * Get ff file structure with file information for creating checkin or checkout calls
 * @param ctx The context object to use
 * @param oid oid of object to query
 * @return array of files
 * @throw Exception
 */
	public ffFile[] getFiles(Context ctx,String oid) throws Exception;

/**
 * Does a checkin of the file
 * @param ctx The context object to use
 * @param oid oid of object to check files into
 * @param format format of file to check into
 * @param name name of file to check into
 * @param path path of file to check into
 * @param title title of the file to check into
 * @param lock if true lock file on checkin
 * @param comment digest comment to go on checkin
 * @throw Exception
 */
	void checkin(Context ctx,String oid,String format,String name,String path,String title,boolean lock,String comment) throws Exception;



/**
 * Does a checkout of the file
 * @param ctx The context object to use
 * @param oid oid of object to check files out of
 * @param fileName name of file to check out of
 * @param format format of file to check out of
 * @param lock if true lock file on checkout
 * @param title title of the file on checkout
 * @throw Exception
 */
	Map checkout(Context ctx,String oid,String fileName,String format,boolean lock,String title) throws Exception;

/**
 * Does a checkin of the file including the streaming
 * @param ctx The context object to use
 * @param oid oid of object to check files into
 * @param format format of file to check into
 * @param name name of file to check into
 * @param path path of file to check into
 * @param title title of the file to check into
 * @param lock if true lock file on checkin
 * @return check data channel or stream
 * @throw Exception
 */
	public Map checkinStart(Context ctx,String oid,String format,String name,String path,String title,boolean lock)  throws Exception;

/**
 * Does a checkin of the file including the streaming
 * @param ctx The context object to use
 * @param oid oid of object to check files into
 * @param format format of file to check into
 * @param name name of file to check into
 * @param path path of file to check into
 * @param size size of the file to check into
 * @param nolock if true do not lock file on checkin
 * @param comment digest comment to go on checkin
 * @throw Exception
 */
	public void checkinEnd(Context ctx,String oid,String format,String name,String path,long size,boolean nolock,String comment)  throws Exception;

/**
 * Does a pre checkin of the file used for loopback
 * @param ctx The context object to use
 * @param packageName name of package to create that contains file
 * @param oid oid of object to check files into
 * @return new file structure
 * @throw Exception
 */

    public Map preCheckin(Context ctx, String packageName, String oid) throws Exception;


/**
 * Removes a file
 * @param ctx The context object to use
 * @param oid oid of object holding the file
 * @param format format of file to delete
 * @return if sucessful or not
 * @throw Exception
 */
	boolean removeFile(Context ctx, String oid, String format) throws Exception;

/**
 * Query relationships by type and where clause
 * @param ctx The context object to use
 * @param relType relationship type pattern
 * @param where where clause
 * @param maxResult maximum number of relationships returns at a time
 * @return array of relationships.
 * @throw Exception
 */
	public ffRelationship[] relQuery(Context ctx,String relType,String where,int maxResult) throws Exception;

/**
 * Get the next relationships from a previous relQuery
 * @param ctx The context object to use
 * @return array of relationships.
 * @throw Exception
 */
	public ffRelationship[] relQueryNext(Context ctx) throws Exception;

/**
 * Get the interfaces for the object
 * @param ctx The context object to use
 * @param oid oid of object to get interfaces for
 * @return string array of interfaces
 * @throw Exception
 */
	public String[] getInterfaces(Context ctx,String oid) throws Exception;

/**
 * adds a interface to business object
 * @param ctx The context object to use
 * @param oid oid of object to add interface to
 * @param inf name of interface
 * @throw Exception
 */
	public void addInterface(Context ctx,String oid,String inf) throws Exception;

/**
 * deletes a interface to business object
 * @param ctx The context object to use
 * @param oid oid of object to add interface to
 * @param inf name of interface
 * @throw Exception
 */
	public void deleteInterface(Context ctx,String oid,String inf) throws Exception;

/**
 * get the password
 * @param context context who is calling from
 * @return password string
 */
	public String getPassword(Context context);

/**
 * get the user
 * @param context context who is calling from
 * @return user string
 */
	public String getUser(Context context);
}
