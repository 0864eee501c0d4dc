package com.calnera.mxff;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Keeps mapping between logical and symbolic names.
 * Builds the schema in the PLM-DB if necessary.
 */

public class ffNames {
/**
 * map of symbolic names to real names
 */
	Map symbolicMap=null;
/**
 * map of real names to symbolic names
 */
	Map realMap=null;

/**
 * map of symbolic names to set of attribute symbolic names that must be present after checkin
 */
	Map attrMap=null;

/**
 * if real loop back
 */
	private boolean _loopBack=false;

/**
 * if super user context was pushed onto context
 */
	private boolean _superUserPushed=false;

/**
 * The interface version from the xml
 */
	private String _interfaceVersion="11";


/**
 * Standard constructor
 */
	public ffNames() {
		// All three maps stay null, so names pass through unchanged: getRealName returns its
		// argument, getSymbolicName returns the name, and hasAttribute is always true.
		symbolicMap=null;
		realMap=null;
		attrMap=null;
	}

/**
 * Standard constructor
 * @param context The context object to use
 * @throw Exception
 */
	public ffNames(Context ctx) throws Exception {
		// Reads the existing mapping from the database. attrMap stays null, so hasAttribute never
		// restricts.
		initSymbolicNames();
		attrMap=null;


		try {
			// popContext in the finally block undoes this only if a super user was actually
			// pushed.
			pushContext(ctx);
			// The mapping program is created when missing so the property print below has
			// something to read.
			if( mxFF.mql(ctx,"list program  eServiceSchemaVariableMapping.tcl").length() <= 0) {
				mxFF.mql(ctx,"add program eServiceSchemaVariableMapping.tcl");
			}
			// Each property prints as "symbolic to kind name", e.g. "type_Part to type Part" gives
			// symbolic "type_Part", kind "type", name "Part".
			String result=mxFF.mql(ctx,"print program eServiceSchemaVariableMapping.tcl select property[] dump |");
			StringTokenizer st1 = new StringTokenizer(result,"|");
			String toDelim = " to ";
			while( st1.hasMoreTokens()) {
				String pval=st1.nextToken();
				int toPos=pval.indexOf(toDelim);
				if( toPos >= 0) {
					String symbolic=pval.substring(0,toPos);
					String rpval=pval.substring(toPos + toDelim.length());
					int sPos = rpval.indexOf(" ");
					String type=rpval.substring(0,sPos);
					String name=rpval.substring(sPos + 1);
					// Any kind starting with "att" becomes "attribute", so keys match the
					// "attribute name" form used everywhere else.
					if( type.startsWith("att")) {
						type="attribute";
					}
					addSymbolicName(type,name,symbolic);
				}
			}
			// One line per policy: the first token is the policy name, and each later token is
			// "symbolic value real" for one state.
			String lpOutput=mxFF.mql(ctx,"list policy * select name property[] dump |");

			StringTokenizer st2 = new StringTokenizer(lpOutput,"\n");
			while( st2.hasMoreTokens()) {
				StringTokenizer st3 = new StringTokenizer(st2.nextToken(),"|");
				String policyName=null;
				String valueDelim=" value ";
				while( st3.hasMoreTokens()) {
					String tok=st3.nextToken();

					int vPos=tok.indexOf(valueDelim);

					if( vPos < 0) {
						// State entries are keyed by the policy's symbolic name if one is already
						// mapped, otherwise by its real name.
						policyName=getSymbolicName("policy",tok);
					}
					else {
						String symbolic=tok.substring(0,vPos);
						String real=tok.substring(vPos + valueDelim.length());
						addStateSymbolicName(policyName,real,symbolic);
					}

				}
			}
		}
		finally {
			popContext(ctx);
		}

	
	}

/**
 * Check if current context is a super user
 * @param context The context object to use
 * @return is current user a super user
 */
	private boolean isSuperUser(Context ctx) throws Exception {
		// Both the system and the business flag must be true (case ignored). Output with fewer
		// than two tokens throws NoSuchElementException.
		String output=mxFF.mql(ctx,"print person '" + ctx.getUser() + "' select system business dump |");
		StringTokenizer st = new StringTokenizer(output,"|");
		return "true".compareToIgnoreCase(st.nextToken()) == 0 && "true".compareToIgnoreCase(st.nextToken()) == 0;
	}

/**
 * Push super user context if it is not current context
 * @param context The context object to use
 */
	private void pushContext(Context ctx) throws Exception {
		// The flag makes popContext pop only what this instance pushed.
		if( !isSuperUser(ctx)) {
			mxFF.pushContext(ctx);
			_superUserPushed=true;
		}
	}

/**
 * Pop super user context that was pushed
 * @param context The context object to use
 */
	private void popContext(Context ctx) throws Exception {
		if( _superUserPushed) {
			mxFF.popContext(ctx);
			_superUserPushed=false;
		}
	}

/**
 * Check if in transaction
 * @param context The context object to use
 * @return matrix command status
 */
	private boolean inTransaction(Context ctx) throws MatrixException
	{
		MQLCommand mql = new MQLCommand();

		if( !mql.executeCommand(ctx,"print transaction")) {
			throw new MatrixException("print transaction failed - " + mql.getError());
		}

		String result = mql.getResult();

		// Any output without "inactive" counts as an open transaction.
		return( result.indexOf("inactive") < 0);
	}

/**
 * Standard constructor
 * constructs objects which are added to schema and written to symbolic properties in objects
 * @param context The context object to use
 * @param build if true build the schema objects and properties
 * @param xml xml description of schema objects
 * @throw Exception
 */

	public ffNames(Context ctx,boolean build,String xml,boolean loopBack) throws Exception {
		_loopBack=loopBack;
		boolean needStart=false;

		initSymbolicNames();
		// A non-null attrMap makes hasAttribute strict: only the children listed in the xml count.
		attrMap = Collections.synchronizedMap(new HashMap());

		SAXBuilder b = new SAXBuilder();

		// The xml is parsed before any transaction starts, so bad xml leaves nothing to abort.
		Document doc = b.build(new StringReader(xml));

		// An open transaction belongs to the caller, who commits or aborts it. Only a transaction
		// started here is committed or aborted below.
		if( !inTransaction(ctx)) {
			ctx.start(build);
			needStart=true;
		}


		try {
			// Holds what already exists in the database. getRealName(...,true) returns null for an
			// unmapped name, which marks the object for creation.
			ffNames fn = new ffNames(ctx); // get the current mapping of symbolic to real names
			pushContext(ctx);

			// Without mxffVersion on the root the version stays "11".
			Attribute ffVer=doc.getRootElement().getAttribute("mxffVersion");
    	    if( ffVer != null) {
        	    _interfaceVersion=ffVer.getValue();
    	    }
			Iterator it=doc.getRootElement().getChildren().iterator();
			while( it.hasNext()) {
				Element curElem=(Element)it.next();

				String type=curElem.getName();
				String name=curElem.getAttributeValue("name");
				String symbolic=curElem.getAttributeValue("symbolic");
				if( symbolic == null) {
					// e.g. type "type", name "Part Master" gives "type_PartMaster".
					symbolic=makeSymbolic(type,name);
				}
				String realName=fn.getRealName(symbolic,true);
		
				
				StringBuffer cmd = null;

				// cmd is non-null only for a new object. Every child clause is appended to this
				// one add command.
				if( realName == null) { // this name does not have a real name
					cmd=new StringBuffer();
					cmd.append("add ");
					cmd.append(type);
					cmd.append(" '");
					cmd.append(name);
					cmd.append("'");
					if( "type".equals(type) || "relationship".equals(type)) {
						// When build is set, " sparse false" is appended after all child clauses.
						cmd.append(" sparse true");
					}
					appendArgs(cmd,curElem,type);
				}
				else { // put real name in cache
					// For an existing object the real name is used for the schema print and the
					// map entries.
					name=realName;
				}

				// atSet collects the symbolic names of non-type children and becomes
				// attrMap[symbolic]. lastAt holds the kind of the last such child.
				HashSet atSet = new HashSet();
				String lastAt=null;
				Iterator it2=curElem.getChildren().iterator();
				while( it2.hasNext()) {
					Element elem=(Element)it2.next();
					String cType=elem.getName();
					String cName=elem.getAttributeValue("name");
					String cSymbolic=elem.getAttributeValue("symbolic");
					String tofrom="";

					if( cSymbolic == null) {
						// totype and fromtype children get a "type_" symbolic so they match type
						// entries.
						cSymbolic=makeSymbolic(cType.endsWith("type") ? "type" : cType,cName);
					}

					if( "attribute".equals(cType)) {
				
						realName=fn.getRealName(cSymbolic,true);

						// A missing attribute is added before the parent's add command, which
						// refers to it.
						if( realName == null) {
							StringBuffer acmd=new StringBuffer();
							acmd.append("add attribute '");
							acmd.append(cName);
							acmd.append("'");
							appendArgs(acmd,elem,type);
	
							if( build) {
								mxFF.mql(ctx,acmd.toString());
								// add structure to attribute in TCL
								mxFF.mql(ctx,"modify prog eServiceSchemaVariableMapping.tcl add property " + cSymbolic + " to attribute '" + cName + "'");
							}
							// Recorded in fn so a later element using the same symbolic name finds
							// it and does not add it again.
							fn.addSymbolicName("attribute",cName,cSymbolic);

						}
						else {
							cName=realName;
						}
					}
					else if( "totype".equals(cType) || "fromtype".equals(cType)) {
						// from to used within relationship
						if( cmd != null) {
							if( cType.startsWith("to")) {
								tofrom = "to ";
							}
							else {
								tofrom = "from ";
							}

						}
						// As "type" the child is kept out of atSet and is mapped as a type.
						cType="type";
					}
					if( cmd != null) {
						cmd.append(" ");
						cmd.append(tofrom);
						cmd.append(cType);
						cmd.append(" '");
						cmd.append(cName);
						cmd.append("'");
						if( "state".equals(cType)) {
							// Writes the state's symbolic property onto the policy; the policy
							// listing in the other constructor reads it back.
							cmd.append(" property '");
							cmd.append(cSymbolic);
							cmd.append("' value '");
							cmd.append(cName);
							cmd.append("'");
						}
					}
					if( !"type".equals(cType)) {
						atSet.add(cSymbolic);
						lastAt=cType;
					}

					if( "state".equals(cType)) {
						// State mappings are keyed by the parent's symbolic name, matching
						// getStateRealName(policySymbolic, stateSymbolic).
						addStateSymbolicName(symbolic,cName,cSymbolic);
					}
					else {
						addSymbolicName(cType,cName,cSymbolic);
					}
				}

				if( cmd != null) {
					if( build) {
						if( "type".equals(type) || "relationship".equals(type)) {
							cmd.append(" sparse false");
						}
						mxFF.mql(ctx,cmd.toString());
						// add symbolic structure to type in TCL
						mxFF.mql(ctx,"modify prog eServiceSchemaVariableMapping.tcl add property '" + symbolic + "' to " + type + " '" + name + "'");
					}
					// fn is updated even when build is false, so later elements see the object as
					// existing.
					fn.addSymbolicName(type,name,symbolic);
				}
				else if( lastAt != null) {
					// get attributes from schema to make sure they are present
					String result=mxFF.mql(ctx,"print " + type + " '" + name + "' select " + lastAt + " dump |");
					// Prints the values of kind lastAt on the existing object. Each name in atSet
					// must map to one of them, or the run fails and an owned transaction is
					// aborted.
					StringTokenizer st = new StringTokenizer(result,"|");
					HashSet asSet = new HashSet();
					while( st.hasMoreTokens()) {
						String tok=st.nextToken();
						if( "state".equals(lastAt)) {
							asSet.add(fn.getStateSymbolicName(name,tok));
						}
						else {
							asSet.add(fn.getSymbolicName(lastAt,tok));
						}
					}
					Iterator asIt=atSet.iterator();
					while( asIt.hasNext()) {
						Object a=asIt.next();
						if( !asSet.contains(a)) {
							throw new Exception("missing " + a + " in " + symbolic);
						}
					}
				}
				
				// The result lives in this instance's maps; fn only serves lookups during the
				// build.
				addSymbolicName(type,name,symbolic);

				attrMap.put(symbolic,atSet);
			}
			if( needStart) {
				ctx.commit();
			}
		}
		catch( Exception e) {
			e.printStackTrace();
			if( needStart) {
				// popContext in the finally block runs after the abort; the original exception is
				// rethrown.
				ctx.abort();
			}
			throw e;
		}
		finally {
			popContext(ctx);
		}
	}

/**
 * Makes a symbolic name by concatenating on type one and the other seperated by a "_" and removing all spaces
 * @param type first type
 * @param name second type
 */

	private String makeSymbolic(String type,String name) {
		StringBuffer sb = new StringBuffer();
		sb.append(type);
		sb.append("_");
		sb.append(name);

		for( int ix=0; ix<sb.length(); ix++) {
			if( sb.charAt(ix) == ' ') {
				// ix-- rechecks the character shifted into ix, so runs of spaces are removed. Only
				// ' ' is removed, not tabs.
				sb.deleteCharAt(ix--);
			}
		}
		return sb.toString();
	}

/**
 * Appends arguments from the attributes of xml node to buffer
 * @param cmd string buffer to append to
 * @param elem xml node
 */

	private void appendArgs(StringBuffer cmd,Element elem,String objType) {
		Iterator attrIt=elem.getAttributes().iterator();
		while( attrIt.hasNext()) {
			Attribute attr=(Attribute)attrIt.next();
			String name=attr.getName();
			String value=attr.getValue();
			// name and symbolic describe the mapping, not MQL options.
			if( "name".equals(name) || "symbolic".equals(name)) {
				continue;
			}
      		// On loopback the external option of a store is left out.
      		if( _loopBack && "store".equals(objType) && "external".equals(name)) {
				continue;
			}

			// Each remaining xml attribute becomes " key 'value'", e.g. type="string" gives " type
			// 'string'".
			cmd.append(" ");
			cmd.append(name);
			cmd.append(" '");
			cmd.append(value);
			cmd.append("'");
		}
		
	}		

/**
 * initialized the maps with some standard names
 */

	private void initSymbolicNames() {
		symbolicMap = Collections.synchronizedMap(new HashMap());
		realMap = Collections.synchronizedMap(new HashMap());
		// Mapped to themselves so getRealName(...,true) finds them and the build never tries to
		// add them.
		addSymbolicName("attribute","$$IMAGE","$$IMAGE");
		addSymbolicName("attribute","$$DESCRIPTION","$$DESCRIPTION");
		addSymbolicName("attribute","$$NEXT","$$NEXT");
		addSymbolicName("attribute","$$PREV","$$PREV");
	}

/**
 * Checks if there is an active symbolic name mapping
 * @return are symbolic names being used
 */

	public boolean useSymbolicNames() {
		return( realMap != null && symbolicMap != null);
	}

/**
 * Checks to see if object has attribute
 * @param type type of object
 * @param attrName The symbolic name of the attribute
 * @return If object has attribute
 */
	public boolean hasAttribute(String type,String attrName) {
		// Without schema xml every attribute is allowed. With one, an unlisted object gives false.
		if( attrMap == null) {
			return true;
		}
		HashSet atSet=(HashSet)attrMap.get(type);
		if( atSet == null) {
			return false;
		}
		return( atSet.contains(attrName));
	}


/**
 * Add symbolic name to maps
 * @param type real type name
 * @param real real name
 * @param symbolic symbolic name
 */

	public void addSymbolicName(String type,String real,String symbolic) {
		// Keys are "kind real". realMap is keyed by symbolic alone, so one symbolic under two
		// kinds keeps only the last real name.
		symbolicMap.put(type + " " + real, symbolic);
		realMap.put(symbolic,real);
	}

/**
 * Add symbolic name to maps
 * @param policy real type name
 * @param real real name
 * @param symbolic symbolic name
 */

	public void addStateSymbolicName(String policy,String real,String symbolic) {
		symbolicMap.put(policy + " " + real, symbolic);
		// The reverse key joins policy and state with "_", not a space.
		realMap.put(policy + "_" + symbolic,real);
	}

/**
 * Gets symbolic name associated with logical name
 * @param type real type name
 * @param name real name
 * @return symbolic name if it exists, else real name; for users the symbolic name or null
 */

	public String getSymbolicName(String type,String name) throws Exception {

		if( symbolicMap == null) {
			return name;
		}

		String symbolic=null;

		// Users are searched as person, then group, then role. Unlike other kinds, the result is
		// null when none matches.
		if( "user".equals(type)) {
			symbolic = (String)symbolicMap.get("person " + name);
			if( symbolic == null) {
				symbolic = (String)symbolicMap.get("group " + name);
				if( symbolic == null) {
					symbolic = (String)symbolicMap.get("role " + name);
				}
			}
		}
		else {
			if( "fromtype".equals(type) || "totype".equals(type)) {
				type="type";
			}
			else if( type != null && (type.startsWith("fromrel") || type.startsWith("torel"))) {
				type="relationship";
			}
			symbolic=(String)symbolicMap.get(type + " " + name);

			if( symbolic == null) {
				// no mapping, the real name was given
				return name;
			}
		}

		return symbolic;
	}
/**
 * Gets symbolic state name associated with logical policy name and state name
 * @param policy real policy name
 * @param state real state name
 * @return symbolic state name if it exists, else the lookup key
 */

	public String getStateSymbolicName(String policy,String state) throws Exception {

		if( symbolicMap == null) {
			return state;
		}

		// With no mapping the return is the lookup key "policySymbolic state", not the bare state.
		String symbolic=getSymbolicName("policy",policy) + " " + state;

		String rtn=(String)symbolicMap.get(symbolic);
		if( rtn == null) {
			rtn=symbolic;
		}
		return rtn;
	}

/**
 * Gets logical name from symbolic name
 * @param symbolic symbolic name
 * @return real name
 */

	public String getRealName(String symbolic) {
		return getRealName(symbolic,false);
	}

/**
 * Gets logical name from symbolic name
 * @param symbolic symbolic name
 * @param build if true return null when no mapping exists, otherwise return the symbolic name
 * @return real name
 */
	public String getRealName(String symbolic,boolean build) {

		if( realMap == null) {
			return symbolic;
		}

		// With build true an unmapped name gives null; otherwise the symbolic name comes back
		// unchanged.
		if( !build && !realMap.containsKey(symbolic)) {
			return symbolic;
		}

		return( (String)realMap.get(symbolic));
	}

/**
 * Gets real state name from symbolic name
 * @param policy symbolic policy name
 * @param state symbolic state name
 * @return real state name
 */

	public String getStateRealName(String policy,String state) throws Exception {

		if( realMap == null) {
			return state;
		}

		// Returns null when unmapped, unlike getRealName.
		return( (String)realMap.get(policy + "_" + state));
	}

/**
 * Get interface version defined in the xml
 * @return interface version
 */
	public String getInterfaceVersion() {
		return _interfaceVersion;
	}

}
