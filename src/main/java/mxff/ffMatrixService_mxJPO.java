/*
 * Implements the MatrixService operations a client calls to read, query, update and file-transfer
 * Matrix business objects and relationships. Clients address each object with an oid made of a
 * "B:" or "R:" prefix plus a database id, and use symbolic names that the static ffNames built by
 * init maps to real schema names and back. init must succeed before most calls, since checkInit
 * rejects them until it has. Reads run inside a transaction opened by start and ended by commit or
 * abort, which the started flag keeps from nesting. query or relQuery opens one paged iterator per
 * instance, and queryNext or relQueryNext drains it.
 */
package mxff;

import com.calnera.client.fcs.FcsClient;
import com.calnera.fcs.mcs.Checkin;
import com.calnera.fcs.mcs.CheckinEnd;
import com.calnera.fcs.mcs.CheckinStart;
import com.calnera.fcs.mcs.Checkout;
import com.calnera.fcs.mcs.PreCheckin;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.calnera.mxff.NotInitializedException;
import com.calnera.mxff.ffNames;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectAttributes;
import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.FileList;
import matrix.db.Format;
import matrix.db.FormatList;
import matrix.db.Group;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.db.Role;
import matrix.db.State;
import matrix.db.StateList;
import matrix.db.TicketWrapper;
import matrix.db.User;
import matrix.util.MatrixException;
import matrix.util.MatrixService;
import matrix.util.StringList;
import matrix.util.WebServiceFacade;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * One instance holds the transaction flag and the open query iterator, while the schema name map,
 * vault pattern, date formats and attribute-type cache are static and shared by all instances.
 */
public class ffMatrixService_mxJPO implements MatrixService {
	/**
	 * Prefix that marks an oid as a business object; the remainder is the database id.
	 */
	static final String OID_BUSINESSOBJECT  = "B:";
	/**
	 * Prefix that marks an oid as a relationship; it has the same two-character length as the
	 * business-object prefix.
	 */
	static final String OID_RELATIONSHIP    = "R:";
	/**
	 * Both prefixes are two characters, so this one length strips either of them.
	 */
	static final int    OID_PREFIX_LENGTH   = OID_BUSINESSOBJECT.length();
	
	/**
	 * Output format for every date returned to clients: year first, 24-hour clock, all fields
	 * separated by dots.
	 */
	static DateFormat mxff_df = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
	/**
	 * First input format tried: month/day/year with a 12-hour clock and AM/PM marker.
	 */
	static DateFormat adk_df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	/**
	 * Fallback input format: weekday, month name, day, year, 12-hour time, AM/PM and time zone.
	 */
	static DateFormat core_df = new SimpleDateFormat("E MMM dd, yyyy h:mm:ss a z");
	/**
	 * Cache of opened AttributeType objects keyed by real attribute name, filled lazily by
	 * isTimestamp and shared by all instances.
	 */
	static Hashtable attrTypes = new Hashtable();
	/**
	 * Vault pattern read from the init parameters; used for queries, name lookups and as the vault
	 * of created objects.
	 */
	static String _vaultPattern=null;
	/**
	 * Maps between symbolic and real names; stays null until init reads a schema file.
	 */
	static ffNames names=null;
	/**
	 * Holds either a QueryIterator or a RelationshipQueryIterator between a query call and its
	 * paging calls; null when no query is open.
	 */
	private Object _currentIterator;
	/**
	 * True while this instance holds a transaction it opened with start, so a nested start does
	 * nothing and only the matching commit or abort ends it.
	 */
	private boolean started = false;
	/**
	 * Set once init has loaded a schema; checkInit tests it.
	 */
	private static boolean initialized=false;
	/**
	 * Maximum rows returned per page, copied from the last query or relQuery call.
	 */
	private int _pageSize;
	


    
    /**
     * Strips the two-character prefix, so "B:12.34" gives "12.34"; a null oid or one shorter than
     * the prefix gives "".
     */
    static private String objectId(String oid) {
		if (oid==null || oid.length()<OID_PREFIX_LENGTH)
			return "";
		return oid.substring(OID_PREFIX_LENGTH);
	}
	
	/**
	 * Builds a business-object oid from a bare id; null or empty ids give "" rather than a bare
	 * prefix.
	 */
	static private String businessObjectOid(String id) {
		if (id==null || id.length()==0)
			return "";
		return OID_BUSINESSOBJECT+id;
	}
	
	/**
	 * Relationship counterpart of businessObjectOid, with the same empty-input rule.
	 */
	static private String relationshipOid(String id) {
		if (id==null || id.length()==0)
			return "";
		return OID_RELATIONSHIP+id;
	}

    /**
     * Nothing is set up here; all setup happens in init.
     */
    public ffMatrixService_mxJPO(Context ctx, String [] args) 
    	{
    	}
    
    /**
     * The first call for an attribute opens its AttributeType and caches it, so later calls for
     * that name make no database access. Callers pass the real name, not the symbolic one.
     */
    private boolean isTimestamp(Context ctx, String attr) throws Exception {
    	AttributeType at=(AttributeType) attrTypes.get(attr);
   
    	if (at==null) {
    		at=new AttributeType(attr);
    		at.open(ctx);
    		attrTypes.put(attr,at);
    	}
    	return("timestamp".equals(at.getDataType()));
    }
    
    /*
     * Change America dates to planet earth dates
     */
    static private synchronized String fixdate(String ad) throws Exception {
    	String result=null;


    	if (ad==null || ad.length()==0)
    		return "";
    	
    	// SimpleDateFormat objects are not thread-safe, so the method is synchronized to serialize
    	// use of the shared static formats. Input is tried as month/day/year first, and on a
    	// ParseException as the longer form with weekday and zone; if both fail, the second
    	// ParseException reaches the caller. For example a value with hour 02 and marker PM comes
    	// out with hour 14 in the dotted year-first form. Null or empty input returns "".
    	try {
    		result=mxff_df.format(adk_df.parse(ad));
    	} catch (ParseException e) {
    		result=mxff_df.format(core_df.parse(ad));
    	}

    	return result;
    }
    
    /**
     * A pattern that begins with "*" is treated as match-all and returned as "*". Otherwise each
     * comma-separated symbolic name is replaced by its real name and the list is rejoined, so
     * "a,b" becomes getRealName("a") + "," + getRealName("b").
     */
    private String expandPattern(String s) throws Exception {
    	if (s.startsWith("*")) return "*";
    	
    	StringTokenizer tokens=new StringTokenizer(s,",");
    	StringBuffer expanded=new StringBuffer();
    	
    	while (tokens.hasMoreTokens()) {
    		if (expanded.length()>0) expanded.append(",");
    		expanded.append(getRealName(tokens.nextToken()));
    	}
    	return expanded.toString();
    }
    
    
    /*
     * Get vaultPattern
     * Load the schema from the schemaFile
     */
    
    public String init(Context db, ffNVPair[] params, boolean sync) throws Exception {
    	// Parameters arrive as name/value pairs and are turned into a map keyed by name.
    	Map map=ffNVPair.convert(params);
    	
    	// Locks on the class because the vault pattern, name map and initialized flag are static
    	// and shared by every instance.
    	synchronized (ffMatrixService_mxJPO.class) {
    		// The vault pattern is updated even when no schemaFile is given; in that case null is
    		// returned and the initialized flag keeps its earlier value.
    		_vaultPattern=(String)map.get("vaultPattern");
    
    		String schemaFile=(String)map.get("schemaFile");
    		if (schemaFile==null)
    			return null;
    		
    		//
    		// Make sure to expand any environment variables
    		//
    		int start,end;
    		// Replaces each ${VAR} with its Matrix environment value, repeating until no "${" is
    		// left. For example "${DIR}/schema.xml" becomes Environment.getValue(db,"DIR")
    		// followed by "/schema.xml". A "${" with no "}" anywhere in the string throws.
    		while ( (start=schemaFile.indexOf("${"))>=0) {
    			if ( (end=schemaFile.indexOf("}"))<0)
    				throw new Exception("Mallfromed schemaFile parameter: "+schemaFile);
    			String pre=schemaFile.substring(0,start);
    			String var=schemaFile.substring(start+2,end);
    			String post=schemaFile.substring(end+1);
    			schemaFile=pre+Environment.getValue(db,var)+post;
    		}
    		File file = new File(schemaFile);
    		InputStream is = new FileInputStream(file);
    		// The buffer is sized to the file length and filled with one read call; the schema
    		// string is built from the bytes that call reports as read.
    		byte[] buffer = new byte[(int)file.length()];
    		int bytes_read;
    		try {
    			bytes_read = is.read(buffer);
    		} finally {
    			is.close();
    		}
    		String schema=new String(buffer, 0, bytes_read);
    		
    	
    		// The name map is built from the schema text, with the caller's sync flag passed
    		// through.
    		names=new ffNames(db,sync,schema,true);
    			
    		initialized=true;
    		return schema;
    	}
        
        
    }

    /**
     * Opens a transaction only if this instance has none, so calls that nest start inside one
     * another share a single transaction. Update selects a read-write rather than read-only start.
     */
    public void start(Context db, boolean update) throws NotInitializedException,Exception
    {
            debug(db,"In Start: "+db.getSession().getSessionId());
            checkInit();
            if (!started) {
                    db.start(update);
                    started=true;
            }
    }
	
	/**
	 * Messages are forwarded only when the facade's debug check is on; callers still build the
	 * message string either way.
	 */
	private void debug(Context db, String msg) {
            if (!db.getWebServiceFacade().checkDebug())
                return;
            getFacade(db).debug(msg);
	}
	
	/**
	 * The web-service facade is reached through the context, so it serves debug output, the
	 * service URL and unbinding.
	 */
	private WebServiceFacade getFacade(Context db) {
		return db.getWebServiceFacade();
	}
	
	/*
	 * Nothing to prepare.
	 */
    public void prepare(Context db) throws Exception {
    }
    

    /**
     * Commits only a transaction this instance opened, but unbinds the facade on every call, even
     * when no transaction was open.
     */
    public void commit(Context db) throws Exception {
    	    if (started) {
	            db.commit();
	            started=false;
	    }
            getFacade(db)._unbind();
    }
    
    /**
     * Mirrors commit: rolls back only a transaction this instance started, then always unbinds the
     * facade.
     */
    public void abort(Context db) throws Exception {
    	if (started) {
	        db.abort();
	        started=false;
    	}
    	getFacade(db)._unbind();
    }
    
    /*****************
     * Return basics
     *****************/
    public ffBasics getBasics(Context db, String callMode, String oid) throws NotInitializedException,Exception  {
        // Wraps one oid in an array and reuses getBasicsList. That call commits, so the
        // transaction is already committed when this returns, and the second commit here only
        // unbinds the facade.
        checkInit();
        start(db,false);
        
        ffString[] ids= { new ffString(oid) };
        
        ffBasics basics=getBasicsList(db,callMode,ids)[0];
        
        commit(db);
        return basics;
    }
    /*
     * Efficient Object retrieval
     */
	public ffBasics[] getBasicsList(Context db, String callMode, ffString[] oids) throws Exception,NotInitializedException {
		// If a caller already started a transaction, this start does nothing and the commit below
		// still ends it. Results keep the input order.
		start(db,false);
		
		ffBasics[] result= new ffBasics[oids.length];
		for (int i=0; i<oids.length; i++) {
			result[i]=getBasics(db,oids[i].getString());
		}
		commit(db);
		return result;
	}

    /**
     * Chooses the business-object branch when the oid starts with "B:"; any other oid is read as a
     * relationship.
     */
    private ffBasics getBasics(Context db, String oid) throws MatrixException,Exception {

        if (oid.startsWith(OID_BUSINESSOBJECT)) {
	        BusinessObject bus=new BusinessObject(objectId(oid));
	        bus.open(db);
	        ffBusinessObject busBasics=new ffBusinessObject();
	        busBasics.setOid(oid);
	        busBasics.setType(names.getSymbolicName("type",bus.getTypeName()));
	        busBasics.setName(bus.getName());
	        busBasics.setRevision(bus.getRevision());
	        String pol=bus.getPolicy(db).getName();
	        busBasics.setPolicy(names.getSymbolicName("policy",pol));
	        busBasics.setCreated(fixdate(bus.getCreated(db)));
	        busBasics.setModified(fixdate(bus.getModified(db)));
	        
	        /*
	         * Figure out symbolic names for owner and lockers
	         */
	        User owner=bus.getOwner(db);
	        // Owner and locker are mapped under the "role", "group" or "person" name category
	        // according to the runtime class of the returned User; anything that is neither Role
	        // nor Group is treated as a person.
	        if ((Object) owner instanceof Role) {
	        	busBasics.setOwner(names.getSymbolicName("role",owner.getName()));
	        } else if ((Object) owner instanceof Group) {
	        	busBasics.setOwner(names.getSymbolicName("group",owner.getName()));
	        } else {
	        	busBasics.setOwner(names.getSymbolicName("person",owner.getName()));
	        } 
	        User locker=bus.getLocker(db);
	        if ((Object) locker instanceof Role) {
	        	busBasics.setLocker(names.getSymbolicName("role",locker.getName()));
	        } else if ((Object) locker instanceof Group) {
	        	busBasics.setLocker(names.getSymbolicName("group",locker.getName()));
	        } else {
	        	busBasics.setLocker(names.getSymbolicName("person",locker.getName()));
	        }
	        /*
	         * Find current State and its symbolic name
	         */
	        StateList states=bus.getStates(db);
	        // Only the first state marked current is used; if none is current, no state is set.
	        for (int j=0; j<states.size(); j++) {
	        	State state=(State) states.elementAt(j);
	        	if (state.isCurrent()) {
	        		busBasics.setState(names.getStateSymbolicName(bus.getPolicy(db).getName(), state.getName()));
		        	break;
	        	}
	        }
	        
	        // Empty revision ids stay empty, so the $$NEXT and $$PREV values are "" at the ends of
	        // a revision chain instead of a bare "B:".
	        String nextOid=bus.getNextRevision(db).getObjectId();
	        String prevOid=bus.getPreviousRevision(db).getObjectId();
	        if (nextOid.length()>0) nextOid=OID_BUSINESSOBJECT+nextOid;
	        if (prevOid.length()>0) prevOid=OID_BUSINESSOBJECT+prevOid;
		// Description and the neighbouring revisions travel as pseudo-attributes whose names begin
		// with $$, the same names getSingleAttributeList and setAttributes recognize.
		busBasics.attribute("$$DESCRIPTION",bus.getDescription(db));
		busBasics.attribute("$$NEXT",nextOid);
		busBasics.attribute("$$PREV",prevOid);
	                
	        return busBasics;
        } else {
                // For a relationship only oid, symbolic type and the two end oids are filled in.
                Relationship rel = new Relationship(objectId(oid));
                rel.open(db);
                BusinessObject toBus=rel.getTo();
                BusinessObject fromBus=rel.getFrom();
                ffRelationship re = new ffRelationship();
                re.setOid(oid);
                re.setType(names.getSymbolicName("relationship",rel.getTypeName()));
                re.setTo(OID_BUSINESSOBJECT+toBus.getObjectId());
                re.setFrom(OID_BUSINESSOBJECT+fromBus.getObjectId());
                return re;
        } 
	
    }
    
    
    /*
     * Return all Object attributes
     */
    public ffNVPair[] getAllAttributes(Context db, String callMode, String oid) throws Exception,NotInitializedException
    {
        // Returns every attribute of the object keyed by symbolic name, plus $$DESCRIPTION for
        // business objects only.
        start(db,false);
        
        Map pairs=new HashMap();
        AttributeList attrList;
        
        if (oid.startsWith(OID_BUSINESSOBJECT)) {
                BusinessObject bus=new BusinessObject(objectId(oid));
                BusinessObjectAttributes busAttrs=bus.getAttributes(db,true);
                attrList=busAttrs.getAttributes();
                pairs.put("$$DESCRIPTION",busAttrs.getDescription());
        } else {
                Relationship rel = new Relationship(objectId(oid));
                attrList=rel.getAttributes(db,true);
        }
        
        for (int i=0; i<attrList.size(); i++) {
        	Attribute attr=(Attribute) attrList.elementAt(i);
        	String name=names.getSymbolicName("attribute",attr.getName());
        	String value=attr.getValue();
        	
        	/*
        	 * Translate dates into world-wide format
        	 */
        	 if (isTimestamp(db,attr.getName())) {
        	 	value=fixdate(value);
        	 	pairs.put(name,value);
        	 } else {
        	 	pairs.put(name,value);
        	 }
        }
        
        
        
        return ffNVPair.convert(pairs);
    }
    
    /**
     * Single-oid form of getSingleAttributeList; returns the string of its one result.
     */
    public String getSingleAttribute(Context db, String cm, String oid,String name)
        throws Exception,NotInitializedException
    {
    	debug(db,"getAttribute "+name+" for "+oid);
    	start(db,false);
        
    	ffString[] os=new ffString[1];
    	os[0]=new ffString(oid);
    	
        return getSingleAttributeList(db,cm,os,name)[0].getString();
    }
    
    /*
     * Return a list of a single attribute.  Minimize DB traffic by using getSelect calls.
     */
    
    public ffString[] getSingleAttributeList(Context db, String cm, ffString[] objects, String attrSymName)
    throws Exception, NotInitializedException  {
		    // Fetches one value for many objects in a single select call instead of opening each
		    // object.
		    debug(db,"getAttribute "+attrSymName+" count "+objects.length);
		    start(db,false);
		
		    ffString[] result= new ffString[objects.length];
		    // An empty input returns an empty array before any name lookup or database call.
		    if (objects.length==0)  return result;
		    
		    /*
		     * Fabricate non-attribute select expressions
		     */
		    if (attrSymName.equals("$$IMAGE")) {
		    	// $$IMAGE has no stored value; every slot gets "" and all slots share one ffString
		    	// instance.
		    	java.util.Arrays.fill(result, new ffString(""));
		    	return result;
		    }
		
		    String selectAttr=null;
		    boolean isTimestamp=false;
		    
		    // $$DESCRIPTION, $$NEXT and $$PREV map to built-in selectables and are compared
		    // case-sensitively here; any other name is treated as a symbolic attribute name.
		    if (attrSymName.equals("$$DESCRIPTION"))
		    	selectAttr="description";
		    else
		    if (attrSymName.equals("$$NEXT"))
		    	selectAttr="next.id";
		    else
		    if (attrSymName.equals("$$PREV"))
		    	selectAttr="previous.id";
		    else
		    {
		      // A symbolic attribute name becomes a select such as "attribute[RealName]", and only
		      // real attributes are checked for the timestamp type.
		      String realName=getRealName(attrSymName);
		      selectAttr="attribute["+realName+"]";
		      
		      isTimestamp=isTimestamp(db,realName);
		    }
		     
		    /*
		     * Set up calls/data for Object Selects
		     */
		    StringList select = new StringList();
		    select.add(selectAttr);
		    String [] oids = new String[objects.length];
		    for (int i=0; i<objects.length; i++)
		    	oids[i]=objectId(objects[i].getString());
		    
		    /*
		     * Business or relationship select?
		     */
		    if (objects[0].getString().startsWith(OID_BUSINESSOBJECT)) {
	        	// The prefix of the first oid decides whether all oids are read as business
	        	// objects or as relationships, so a call must not mix the two kinds. Results are
	        	// written by list position, so they follow the order of the returned list.
	        	BusinessObjectWithSelectList busList=BusinessObject.getSelectBusinessObjectData(db,oids,select);
	        	
	        	for (int i=0; i<busList.size(); i++) {
	        		BusinessObjectWithSelect bus=(BusinessObjectWithSelect) busList.elementAt(i);
	        		String value=bus.getSelectData(selectAttr);
	        		if (isTimestamp)
	        			result[i]=new ffString(fixdate(value));
	        		else
	        			result[i]=new ffString(value);
	        		
	        	}
		    } else {
		    	RelationshipWithSelectList relList=Relationship.getSelectRelationshipData(db, oids, select);
		    	
		    	for (int i=0; i<relList.size(); i++) {
		    		RelationshipWithSelect rel=(RelationshipWithSelect) relList.elementAt(i);
		    		String value=rel.getSelectData(selectAttr);
	        		if (isTimestamp)
	        			result[i]=new ffString(fixdate(value));
	        		else
	        			result[i]=new ffString(value);
		    	}
		    }
		    
		   return result;
    }
    
    
    /**
     * Finds a business object by type, name and revision in the vault pattern and returns its
     * basics.
     */
    public ffBusinessObject lookupTNR(Context db, String cm, String type, 
            String name, String revision)
            throws Exception,NotInitializedException
    {
        debug(db,"lookup "+type+" "+name+" "+revision);
        start(db,false);
        
        try {
            // Any failure inside the try, not only a missing object, makes this method return
            // null.
            BusinessObject found=new BusinessObject(getRealName(type),name,revision,_vaultPattern);
	        found.open(db);
	        // The public getBasics commits, so the lookup transaction is ended before returning.
	        return (ffBusinessObject) getBasics(db, cm, OID_BUSINESSOBJECT+found.getObjectId());
	    } catch (Exception e) {
	    	// Not found:  do nothing
	    	return null;
	    }
    	
    }
    
    /**
     * Delegates to the shared name map; throws NullPointerException if init has not built it.
     */
    private String getRealName(String name) {
    	return names.getRealName(name);
	}

	/**************************************** Query  *************************************/
    
    public ffBusinessObject[] query(Context db, String cm, String BOTypePattern,
	String BOName, String BORev, String owner, String where, boolean expand, int pageSize)
        throws Exception,NotInitializedException
    {
    	// The page size is stored for processQueryResults and for every later queryNext call on
    	// this query.
    	_pageSize=pageSize;
    	checkInit();
        // Only one open query per instance is allowed; it must be drained with queryNext until an
        // empty page closes it.
        if (_currentIterator!=null) throw new Exception("Current query is still active");
        start(db,false);
        debug(db,"WHERE(xml): "+where);
        where=convertWhereClause(db,where);
        debug(db,"WHERE(query): "+where);
        // Type and owner patterns are symbolic lists that expandPattern turns into real names;
        // name and revision are passed as given.
        Query q = new Query();
        q.setVaultPattern(_vaultPattern);
        q.setBusinessObjectType(expandPattern(BOTypePattern));
        q.setBusinessObjectName(BOName);
        q.setBusinessObjectRevision(BORev);
        q.setExpandType(expand);
        q.setOwnerPattern(expandPattern(owner));
        q.setWhereExpression(where);
        // The page size is narrowed to short for the iterator, and the same stored value limits
        // each returned page.
        _currentIterator=q.getIterator(db,new StringList(),(short)pageSize);
        // The first page is returned at once; an empty first page leaves the iterator open until a
        // queryNext call returns empty.
        ArrayList objs=processQueryResults(db);
        ffBusinessObject[] objList=new ffBusinessObject[objs.size()];
        objList = (ffBusinessObject[])objs.toArray(objList);

        return objList;
    }

    /**********************************    RelQuery  **********************************************/
    public ffRelationship[] relQuery(Context db, String cm,
            String relTypePattern, String where, int pageSize) 
        throws Exception, NotInitializedException
    {
        // Same rules as query, but for relationships, and the iterator must be paged with
        // relQueryNext.
        checkInit();
        if (_currentIterator!=null) throw new Exception("Current query is still active");
        _pageSize=pageSize;
        start(db,false);
        
        RelationshipQuery q = new RelationshipQuery();
        q.setVaultPattern(_vaultPattern);
        q.setRelationshipType(expandPattern(relTypePattern));
        where=convertWhereClause(db,where);
        q.setWhereExpression(where);
        // Relationships are selected by expanded type pattern and converted where clause only.
        _currentIterator=q.getIterator(db,new StringList(), (short)pageSize);
        ArrayList objs=processRelQueryResults(db);
        ffRelationship[] objList=new ffRelationship[objs.size()];
        objList = (ffRelationship[])objs.toArray(objList);

        return objList;
        
    }


    /**
     * Casts the stored iterator to a RelationshipQueryIterator, so it must follow relQuery. The
     * empty page that ends the results also closes the iterator and clears it so a new query can
     * start.
     */
    public ffRelationship[] relQueryNext(Context db)
        throws NotInitializedException, Exception 
    {
        checkInit();
        if (_currentIterator==null) throw new Exception("No current query active");
        ArrayList objs=processRelQueryResults(db);
        ffRelationship[] objList=new ffRelationship[objs.size()];
        objList = (ffRelationship[])objs.toArray(objList);
        if (objs.size()==0) {
                closeIterator();
                _currentIterator=null;
        }
        return objList;
        
    }

    /*
     * Return a string for the related expression
     */
    private String relExpr(Element e) throws Exception {
    	// Turns one comparison element into a Matrix where fragment: the element name picks the
    	// operator, "id" the field and the element text the value.
    	StringBuffer result=new StringBuffer();
    	String type=e.getName();
    	String eType="";
    	boolean quoted=false;
    	boolean matchList=false;
    	
    	// Element names are matched ignoring case; an unrecognized name leaves the operator empty.
    	if (type.equalsIgnoreCase("EQUAL")) { 
            eType=" == ";
	    } else if (type.equalsIgnoreCase("NOT_EQUAL")) {
	    	eType=" != ";
	    } else if (type.equalsIgnoreCase("LESS_THAN")) {
	    	eType=" < ";
	    } else if (type.equalsIgnoreCase("GREATER_THAN")) {
	    	eType=" > ";
	    } else if (type.equalsIgnoreCase("MATCH_CASE")) {
	    	quoted=true;
	    	String ml=e.getAttributeValue("matchList");
	    	if (ml!=null && ml.equalsIgnoreCase("TRUE")) {
	    		matchList=true;
	    		eType=" matchlist ";
	    	} else {
	    		eType=" ~= ";
	    	}
	    } else if (type.equalsIgnoreCase("NOT_MATCH_CASE")) {
	    	eType=" !~= ";
	    	quoted=true;
	    } else if (type.equalsIgnoreCase("MATCH_IGNORE_CASE")) {
	    	quoted=true;
	    	String ml=e.getAttributeValue("matchList");
	    	if (ml!=null && ml.equalsIgnoreCase("TRUE")) {
	    		matchList=true;
	    		eType=" smatchlist ";
	    	} else {
	    		eType=" ~~ ";
	    	}
	    } else if (type.equalsIgnoreCase("NOT_MATCH_IGNORE_CASE")) {
	     	eType=" !~~ ";
	     	quoted=true;
	    }

    	// For id ATTRIBUTE the name attribute is added in brackets, so EQUAL with id="ATTRIBUTE",
    	// name="Weight" and text 5 yields ATTRIBUTE[Weight] == "5".
    	String id=e.getAttributeValue("id");
    	result.append(id);
    	if (id.equalsIgnoreCase("ATTRIBUTE")) {
			result.append("[");
    		result.append(e.getAttributeValue("name"));
    		result.append("]");
		}
    	result.append(eType);
    	
    	// Every value is wrapped in double quotes, including the values of numeric comparisons.
    	result.append("\"");
    	if (quoted) {
    		// With matchList="TRUE" the child elements' texts are joined by "|" and followed by
    		// the separator argument, so children a and b yield name matchlist "a|b" "|".
    		if (matchList) {
    			Iterator children=e.getChildren().iterator();
    			while (children.hasNext()) {
    				Element child=(Element)children.next();
    				result.append(child.getText());
    				if (children.hasNext()) result.append("|");
    			}
    			result.append("\" \"|\"");
    		} else {
	    		String text=e.getText();
	    		// A single pattern has "%" replaced by the Matrix wildcard "*", so "ab%" is
	    		// written as "ab*".
	    		text=text.replace('%','*');
	    		result.append(text);
	    		result.append("\"");
    		}
    	} else {
    		result.append(e.getText());
    		result.append("\"");
    	}
    	return result.toString();
    }
    
    /**
     * Converts an XML where tree into a Matrix where expression; an empty string means no filter
     * and is returned unchanged.
     */
    private String convertWhereClause(Context db, String where) throws Exception {
    	if (where.equals("")) return where;
    	
    	debug(db,"Where(xml): "+where);
    	StringBuffer result=new StringBuffer("");
    
	    	SAXBuilder builder = new SAXBuilder();
	    	// External entities are never loaded
	    	builder.setEntityResolver(new EntityResolver() {
	    		public InputSource resolveEntity(String publicId, String systemId) {
	    			return new InputSource(new StringReader(""));
	    		}
	    	});
	    	// Parsing failures in the XML are not caught here and reach the caller.
	    	Document document = builder.build(new StringReader(where));
	    	Element root = document.getRootElement();
	    	// Each child of the root becomes one fragment, and fragments are appended back to back
	    	// with no connective between them.
	    	for (Object item :root.getChildren()) {
	    		Element e = (Element)item;
	    		String type=e.getName();
	    		
	    		/*
	    		 * AND and OR conjunctions
	    		 */
	    		if (type.equalsIgnoreCase("OR")) {
	    			// An OR may hold comparisons or AND groups one level deep, giving for example
	    			// (a || (b && c)).
	    			result.append("(");
	    			for (Iterator i=e.getChildren().iterator(); i.hasNext(); ) {
	    				
	    				Element child=(Element)i.next();
	    				// Children of this AND are converted as plain comparisons, so nesting
	    				// stops at this depth.
	    				if (child.getName().equalsIgnoreCase("AND")) {
	    					result.append("(");
	    					
	    					for (Iterator j=child.getChildren().iterator(); j.hasNext();) {
	    						Element grandChild=(Element)j.next();
	    						
	    						result.append(relExpr(grandChild));
	    						if (j.hasNext())
	    							result.append(" && ");
	    					}
	    					result.append(")");
	    				} else {
	    					result.append(relExpr(child));
	    				}
	    				if (i.hasNext())
	    					result.append(" || ");
	    			}
	    			result.append(")");
	     		} else if (type.equalsIgnoreCase("AND")) {
	    			// A top-level AND holds only comparisons, joined by && inside parentheses.
	    			result.append("(");
	    			
	    			for (Iterator i=e.getChildren().iterator(); i.hasNext(); ) {
	    				Element child=(Element)i.next();
	    				result.append(relExpr(child));
	    				if (i.hasNext()) result.append(" && ");
	    			}
	    			result.append(")");
	    		} else {	
	    			// Any other top-level element is treated as a single comparison.
	    			result.append(relExpr(e));
	    			
	    		}
	    	}
    	
    	String queryString=result.toString();
    	debug(db,"Where(query): "+queryString);

    	return queryString;
    }
	
    /******************************** Iterator ***********************/
  
	private void checkInit() throws NotInitializedException {
		// Guards calls that need the schema map from init; throws until init has loaded one.
		if (initialized) return;
		throw new NotInitializedException();
	}

    /**
     * Must follow query, because processQueryResults casts the stored iterator to a QueryIterator.
     * An empty page closes the iterator and clears it so a new query may start.
     */
    public ffBusinessObject[] queryNext(Context db)
        throws NotInitializedException, Exception 
    {
        checkInit();
        if (_currentIterator==null) throw new Exception("No current query active");
        ArrayList objs=processQueryResults(db);
        ffBusinessObject[] objList=new ffBusinessObject[objs.size()];
        objList = (ffBusinessObject[])objs.toArray(objList);
        // End of results is signalled by returning an empty page, not by a flag.
        if (objs.size()==0) {
                closeIterator();
                _currentIterator=null;
        }
        return objList;
        
    }
    
    /**
     * Reads at most _pageSize objects from the open iterator and turns each into basics; a page
     * size of 3 yields up to 3 objects and a page size of 0 yields none.
     */
    private ArrayList processQueryResults(Context db) 
        throws Exception, NotInitializedException
    {
        QueryIterator qI=(QueryIterator) _currentIterator;
        ArrayList objs = new ArrayList();
        int pageSize=_pageSize;
        // The local copy is counted down so the stored page size stays intact for the next page.
        while (pageSize-- > 0 && qI.hasNext()) {
            BusinessObject bo = (BusinessObject) qI.next(); 
            objs.add(getBasics(db, OID_BUSINESSOBJECT+bo.getObjectId()));
        }
        
        return objs;
    }
    
    /**
     * Relationship form of processQueryResults with the same page limit.
     */
    private ArrayList processRelQueryResults(Context db) 
        throws Exception, NotInitializedException
    {
        RelationshipQueryIterator qI=(RelationshipQueryIterator) _currentIterator;
        ArrayList objs = new ArrayList();
        int pageSize=_pageSize;
        while (pageSize-- > 0 && qI.hasNext()) {
            // The relationship oid is built from the value getName returns for each result, then
            // read through getBasics.
            Relationship r = (Relationship) qI.next(); 
            objs.add(getBasics(db, OID_RELATIONSHIP+r.getName()));
        }
        
        return objs;
    }
    

    
    /**
     * Closes whichever iterator kind is stored; callers reset the field to null afterwards.
     */
    private void closeIterator() throws Exception, NotInitializedException 
    {
        if (_currentIterator==null) return;
        if (_currentIterator instanceof QueryIterator)
            ((QueryIterator) _currentIterator).close();
        if (_currentIterator instanceof RelationshipQueryIterator)
            ((RelationshipQueryIterator) _currentIterator).close();
    }


    /********************************************************************************
     * Relationship Routines
     *******************************************************************************/
    public ffRelationship[] getRelationships(Context db, String cm, ffString[] objects, 
					     String relType, boolean getFrom)
        throws Exception,NotInitializedException {
    	
    	// getFrom selects outgoing relationships of each object, and its negation is passed as the
    	// "to" flag, so each call follows one direction only.
    	if (getFrom)
    		debug(db, "getFromRelationships");
    	else
    		debug(db, "getToRelationships");
    	start(db,false);
        // The same one-item select list, "id", is used for objects and relationships; the
        // relationship id from it becomes the "R:" oid.
        StringList selectObj = new StringList();
        selectObj.add("id");
        ArrayList links=new ArrayList();
        
        for (int j=0;j<objects.length; j++){
        	String oid=objects[j].getString();
        	BusinessObject bus=new BusinessObject(objectId(oid));
        	// Expands each object one level along relationships matching the expanded type
        	// pattern, with "*" as the type pattern for the objects at the other end.
        	RelationshipWithSelectList rel = bus.expandSelect(db, 
        			expandPattern(relType), "*", 
        			selectObj, selectObj, 
        			!getFrom, getFrom, (short)1, (short)0, true).getRelationships();
        
        	// Relationships from all input objects are collected into one flat list, in input
        	// order.
        	for (int i=0; i<rel.size(); i++) {
        		RelationshipWithSelect r=(RelationshipWithSelect) rel.elementAt(i);
				BusinessObject toBus=r.getTo();
				BusinessObject fromBus=r.getFrom();
				ffRelationship re = new ffRelationship();
				re.setOid(OID_RELATIONSHIP+r.getSelectData("id"));
				re.setType(names.getSymbolicName("relationship",r.getTypeName()));
				re.setTo(OID_BUSINESSOBJECT+toBus.getObjectId());
				re.setFrom(OID_BUSINESSOBJECT+fromBus.getObjectId());
				// Rule is always set to an empty string.
				re.setRule("");
    	          
				links.add(re);
        	}
        }
	          
	      // Copies the collected links into a typed array for the caller.
	      ffRelationship[] result=new ffRelationship[links.size()];
	      for (int i=0; i<links.size(); i++)
	            result[i]=(ffRelationship)links.get(i);
	
	      return result;
    }
    
    /*****************************
     * Attribute setting methods
     ****************************/
    
    public void setAttributes(Context db, String cm, ffBasics bo) throws Exception  {
    	// The oid is read as a business object; values are written one attribute at a time.
    	BusinessObject bus=new BusinessObject(objectId(bo.getOid()));

    	/*
    	 * Set the basic attributes
    	 */
    	
    	ffNVPair[] pairs=bo.getAttributes();
    	for (int i=0; i<pairs.length; i++) {
    		String name=pairs[i].getName();
    		String value=pairs[i].getValue();
    		// Null and empty values are skipped, so this method cannot clear an attribute.
    		if (value==null || "".equals(value))
    			continue;
    		// Pseudo-attribute names are compared ignoring case; $$NEXT, $$IMAGE and $$PREV are
    		// derived values and are not written.
    		if ("$$DESCRIPTION".equalsIgnoreCase(name))
    			bus.setDescription(db,value);
    		else 
    		if ("$$NEXT".equalsIgnoreCase(name) || "$$IMAGE".equalsIgnoreCase(name))
    			continue;
    		else
    		if ("$$PREV".equalsIgnoreCase(name))
    			continue;
    		else {
    	         // Any other name is treated as a symbolic attribute name and mapped to its real
    	         // name before writing.
    	         name=getRealName(name);
    	         bus.setAttributeValue(db,name,value);
    		}
    	}
    }
    
    /*****************************
     * Business Object creation
     ****************************/
  
    public ffBusinessObject create(Context db, String cm, String type, String name, 
				   String revision, String policy)
	    throws Exception,NotInitializedException {
    	// Creates a business object from symbolic type and policy names, using the vault pattern
    	// as the vault.
    	checkInit();
    	BusinessObject bo=new BusinessObject(getRealName(type),name,revision,_vaultPattern);
    	bo.create(db,getRealName(policy));
    	// The public getBasics it calls starts, commits and unbinds a transaction before
    	// returning.
    	return (ffBusinessObject) getBasics(db, cm, OID_BUSINESSOBJECT+bo.getObjectId());
    }
    
    /**
     * Always throws; no copy is made.
     */
    public ffBusinessObject createCopy(Context db, String cm, String oid,
				       String name, String revision )
        throws Exception
    {
        throw new Exception("createCopy() not implemented");
    }
    
    /**
     * Always throws; no relationship is created.
     */
    public ffRelationship connect(Context db, String cm, String oid1, String oid2, 
	                              String relType)
        throws Exception
    {
         throw new Exception("connect() not implemented");
    }
    
    /**
     * The oid is read as a business object id after the prefix is stripped.
     */
    public void remove(Context db, String cm, String oid) throws Exception,NotInitializedException  {
    	    checkInit();
            BusinessObject obj=new BusinessObject(objectId(oid));
            obj.remove(db);
    }
    
    /*****************************
     * Interface manipulation
     ****************************/
    
    public ffString[] getInterfaces(Context db, String cm, String oid)
        throws Exception 
    {
    	String theOid;
    	String mql;
        // Both branches strip two characters, since both prefixes share that length.
        if (oid.startsWith(OID_BUSINESSOBJECT)) {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="print bus $1 select $2 dump $3";
        } else {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="print connection $1 select $2 dump $3";
        }
        
        MQLCommand command=new MQLCommand();
        // The object id and selectables go in as $1..$3 arguments; the dump separator "|" puts all
        // interface names on one line.
        boolean ok=command.executeCommand(db, mql, new String[]{theOid, "interface", "|"});
        if (!ok)
            throw new Exception(command.getResult());
        
        // StringTokenizer drops empty tokens, so an object with no interfaces yields an empty
        // array.
        StringTokenizer tokens=new StringTokenizer(command.getResult(),"|");
        
        ArrayList res=new ArrayList();
        while (tokens.hasMoreTokens())
        	res.add(tokens.nextToken());
        return ffString.convert((String[])res.toArray(new String[res.size()]));
    }
    
    /**
     * Adds an interface through MQL; iFace is passed through unchanged as a real interface name,
     * and a failed command throws with the MQL output as message.
     */
    public void addInterface(Context db, String cm, String oid, String iFace)
        throws Exception 
    {
    	String theOid;
    	String mql;
        if (oid.startsWith(OID_BUSINESSOBJECT)) {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="mod bus $1 add interface $2";
        } else {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="mod connection $1 add interface $2";
        }
        
        MQLCommand command=new MQLCommand();
        boolean ok=command.executeCommand(db,mql,new String[]{theOid,iFace});
        if (!ok)
            throw new Exception(command.getResult());
    }
    
    
    /**
     * Wraps a value in double quotes, or in single quotes when it already contains a double quote,
     * so a"b becomes 'a"b'.
     */
    private String quote(String value) {
    	char q='"';
    	if (value.indexOf(q)>=0)
    		q='\'';
    	return ""+q+value+q;
    }
    /**
     * Counterpart of addInterface that removes the named interface, with the same error handling.
     */
    public void deleteInterface(Context db, String cm, String oid, 
	                                 String iFace)
        throws Exception 
    {
    	String theOid;
    	String mql;
        if (oid.startsWith(OID_BUSINESSOBJECT)) {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="mod bus $1 delete interface $2";
        } else {
        	theOid=oid.substring(OID_BUSINESSOBJECT.length());
        	mql="mod connection $1 delete interface $2";
        }
        
        MQLCommand command=new MQLCommand();
        boolean ok=command.executeCommand(db,mql,new String[]{theOid,iFace});
        if (!ok)
            throw new Exception(command.getResult());
    }
    
    /**
     * Returns the files of all formats with their store, location, alias and timestamp
     */
    public ffFile[] getFiles(Context db, String cm, 
	                                   String oid)
        throws Exception,NotInitializedException
    {
    	// Lists every checked-in file of a business object across all its formats, one entry per
    	// file location that is not obsolete.
    	checkInit();
    	ArrayList files=new ArrayList();

    	String bid=objectId(oid);
    	
    	BusinessObject bus=new BusinessObject(bid);
    	FormatList formatList=bus.getFormats(db);    	
    	Iterator formatI=formatList.iterator();
    	
    	while (formatI.hasNext()) {
    		Format format=(Format) formatI.next();
    		FileList fileList=bus.getFiles(db,format.getName());
    		Iterator fileI=fileList.iterator();
    		// One MQLCommand is reused for all files of a format; each call replaces its result.
    		MQLCommand command=new MQLCommand();
    		
    		while (fileI.hasNext()) {
    			matrix.db.File aFile=(matrix.db.File) fileI.next();
    			// Selects every property of one file through a selectable such as
    			// format[generic].file[a.txt].
    			String fileSelect="format["+aFile.getFormat()+"].file["+aFile.getName()+"]";
    			
    			// The print runs between push context and pop context for the user creator, and
    			// failure throws with the MQL output.
    			boolean ok = command.executeCommand(db,
			                                    "push context user creator;" +
			                                    "print bus $1 select $2 ;" +
			                                    "pop context",
			                                    new String[]{bid,fileSelect+".*"});  
       			            
    			if (!ok)
    				throw new Exception(command.getResult());
    			
    			/*
    			 * We have file attributes in lots of lines like this one:
    			 *   file[adk.txt].store = archive
    			 */
    			BufferedReader br= 
                    new BufferedReader(new StringReader(command.getResult()));

    			String line;
    			Map values=new HashMap();
    			Map locations=new HashMap();
    			while ( (line=br.readLine()) !=null ) {
    				// Lines without "=" are ignored; the key keeps only the part after its last
    				// dot, so ...file[a.txt].store becomes store.
    				int equal=line.indexOf("=");
    				if (equal<0) continue;
    				String key=line.substring(0,equal).trim();
    				String value=line.substring(equal+1).trim();
    				equal=key.lastIndexOf(".");
    				if (equal<0) continue;  //Strange MQL
    				key=key.substring(equal+1).trim();
    				
    				// Location-related keys are grouped per location and all other keys go into
    				// one map of plain file properties.
    				if (key.startsWith("locationfile") || 
    						key.equals("synchronized") ||
    						key.equals("obsolete") ) {
    					String location=value;
    					
    					// For locationfile[loc1] = x the location is loc1 and x is stored as its
    					// alias; for synchronized or obsolete the value names the location and the
    					// key is recorded as "true".
    					int open=key.indexOf("[");
    					if (open>0) {
    						location=key.substring(open+1,key.length()-1);
    						key="alias";
    					} else {
    						value="true";
    					}
    					
    					if (!locations.containsKey(location))
    						locations.put(location, new HashMap());
    					Map entry=(Map)locations.get(location);
    					entry.put(key,value);
    				} else
    					values.put(key,value);
    				
    			}
    			// One ffFile is produced per recorded location, so a file with no location lines
    			// adds nothing.
    			Iterator keyI=locations.keySet().iterator();
    			while (keyI.hasNext()) {
    				String location=(String)keyI.next();
    			    Map entry=(Map)locations.get(location);
    			    String store=(String)values.get("store");
    			    
    			    // Locations flagged obsolete are left out.
    			    if (entry.containsKey("obsolete"))
    			    	continue;
    			    
    			    
    			    ffFile file=new ffFile();
    			    
    			    file.setFile((String)values.get("name"));
    			    file.setFormat(names.getSymbolicName("format",(String)values.get("format")));
    			    file.setStore(names.getSymbolicName("store",store));
    			    // The size text is parsed as a double; a missing or non-numeric size throws.
    			    file.setSize(Double.parseDouble((String)values.get("size")));
    			    // A location is set only when it differs from the file's store.
    			    if (!location.equals(store))
    			    	file.setLocation(names.getSymbolicName("location",location));
    			    file.setAlias((String)entry.get("alias"));
    			    
    			    // The modified date is converted into the dotted year-first format.
    			    file.setTimestamp(fixdate((String)values.get("modified")));

    			    files.add(file);
    			}
    		}
    	}
    	return (ffFile[]) files.toArray(new ffFile[files.size()]);
    }
    
    /**
     * Always throws; no file is removed.
     */
    public boolean removeFile(Context db, String cm, 
	                          String oid, String fileName)
        throws Exception 
    {
        throw new Exception("removeFile() not implemented");
    }
    
    
    
    
  
    /*********************************** FCS callbacks *******************************/
    public ffNVPair[] checkout(Context db, String cm, 
	                       String oid, String type, String name, 
	                       boolean getTips, String format)
        throws NotInitializedException, Exception
    {
        // Builds one object proxy and asks the checkout helper for a transfer ticket aimed at the
        // facade's service URL.
        checkInit();
    	BusinessObjectProxy busP=new BusinessObjectProxy(objectId(oid), 
    			getRealName(type), name, false, getTips);

        ArrayList bos=new ArrayList();
        bos.add(busP);


        // The returned pair map holds the action URL under "url" and the ticket export string
        // under the key FcsClient resolves for "jobTicket".
        TicketWrapper partTicket =Checkout.doIt(db, false, null, getMCSURL(db), format, bos);

        Map pairs=new HashMap();
        pairs.put("url", partTicket.getActionURL());
        pairs.put(FcsClient.resolveFcsParam("jobTicket"), partTicket.getExportString());        
        
        return ffNVPair.convert(pairs);
    }


    public ffNVPair[] checkinStart(Context db, String cm, 
	                          String oid, String checkinFormat, String fileList,
	                          String type, String name, boolean getTips)
	   
        throws Exception,NotInitializedException 
    {
        checkInit();
    	// The format and type are mapped to real names before the checkin ticket is requested.
    	BusinessObjectProxy busP=new BusinessObjectProxy(objectId(oid), 
    			getRealName(type), name, getTips, false);

        ArrayList bos=new ArrayList();
        bos.add(busP);



        // The file list string is passed through unchanged to the checkin helper.
        TicketWrapper partTicket = CheckinStart.doIt(db, getMCSURL(db), getRealName(checkinFormat), fileList,bos);

        Map pairs=new HashMap();
        pairs.put("url", partTicket.getActionURL());
        pairs.put(FcsClient.resolveFcsParam("jobTicket"), partTicket.getExportString());

        
        return ffNVPair.convert(pairs);
    }

    /**
     * The service URL comes from the facade bound to the context.
     */
    private String getMCSURL(Context db) throws IOException {
    	return getFacade(db).serviceURL();
    }
    

    public ffNVPair[] preCheckin(Context db, String cm, 
				 String oid, String fileName)
        throws Exception,NotInitializedException 
    {
        checkInit();
        // The oid is passed with its prefix, as received.
        TicketWrapper partTicket = PreCheckin.doIt(db, oid, fileName, getMCSURL(db), 1);


        Map pairs=new HashMap();
        pairs.put("url", partTicket.getActionURL());
        pairs.put(FcsClient.resolveFcsParam("jobTicket"), partTicket.getExportString());

        
        return ffNVPair.convert(pairs);
    }
    
    public  void checkinEnd(Context db, String cm, 
	                    String oid,
	                    String jobId, String format, String fileName, long fileTransferSize, boolean isFormat,
	                    String actionData)
        throws Exception,NotInitializedException 
    {
        try {
        	// On failure the context transaction is aborted directly, leaving this instance's
        	// started flag and facade binding as they were, and the original exception is
        	// rethrown.
        	CheckinEnd.doIt(db, jobId, actionData);
        } catch (Exception e) {
        	db.abort();
        	throw e;
        }
    }
    
    public void checkin(Context db, String cm, 
	                String oid, String jobId, 
	                String type, String name, boolean getTips,
	                String actionData)
	    
        throws Exception,NotInitializedException 
    {
        checkInit();
        ArrayList bos=new ArrayList();
        // Type and name are passed to the proxy as received, and the id without its prefix.
        bos.add(new BusinessObjectProxy(objectId(oid),type,name,getTips,true));

        // Completes the checkin for the given job with the client's action data.
        Checkin.doIt(db, actionData,jobId,bos);
    }
}
