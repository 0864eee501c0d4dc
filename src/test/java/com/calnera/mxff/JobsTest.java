/*
 * Drives each job of an mxFF vault by method name through a ServedVault, which pairs a local
 * database with a remote one served on a port. Each test checks the text replies and, where writes
 * are involved, the remote database's state. Many replies lead with true or false followed by
 * values, void calls answer the string null, and nothing found gives an empty string. Some jobs
 * are expected to fail with messages ending in not implemented. The last test runs the provider's
 * main and checks what it prints.
 */
package com.calnera.mxff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.ServedVault;

// one test a job, each through mxFF as the host calls it, against the served service JPO;
// the remote objects are B:1 P-100 A, B:2 P-100 B, B:3 P-200 A, B:4 D-1 A, relationships R:5 and R:6
class JobsTest {

	/**
	 * Init must have built the local Part type. A setString undone by abort leaves Material at
	 * Aluminium, both when a new transaction reads it and in the remote object after prepare.
	 */
	@Test
	void initBuildsTheLocalSchemaAndTransactionsRun() throws Exception {
		ServedVault v = new ServedVault();
		assertNotNull(v.local.admin("type", "Part"));
		assertEquals("null", v.call("start", "true", "false"));
		assertEquals("null", v.call("prepare"));
		assertEquals("null", v.call("commit"));
		assertEquals("null", v.call("abort"));
		v.call("start", "true", "false");
		v.call("setString", "B:3", "Material", "Titanium");
		v.call("abort");
		v.call("start", "true", "false");
		assertEquals("true\nAluminium", v.call("getString", "B:3", "Material"));
		v.call("prepare");
		assertEquals("Aluminium", v.remote.objects.get("3").attributes.get("Material"));
	}

	@Test
	void lookup() throws Exception {
		ServedVault v = new ServedVault();
		// An unknown revision gives an empty reply rather than null.
		assertEquals("B:1", v.call("lookup", "Part", "P-100", "A"));
		assertEquals("", v.call("lookup", "Part", "P-100", "C"));
	}

	/**
	 * The last argument, 2, is the page size. So query returns B:1 and B:2, queryNext yields the
	 * remaining B:3, and a further queryNext gives an empty string once the results are used up.
	 */
	@Test
	void queryPagesThroughQueryNext() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("true\nB:1\nB:2", v.call("query", "Part", "P-*", "*", "*", "", "false", "0", "2"));
		assertEquals("B:3", v.call("queryNext"));
		assertEquals("", v.call("queryNext"));
	}

	/**
	 * Paging works the same way for relationships with a page of 1, and a wildcard type with a
	 * page of 10 returns both at once.
	 */
	@Test
	void relQueryPagesThroughRelQueryNext() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("true\nR:5", v.call("relQuery", "Part Specification", "", "0", "1"));
		assertEquals("R:6", v.call("relQueryNext"));
		assertEquals("", v.call("relQueryNext"));
		assertEquals("true\nR:5\nR:6", v.call("relQuery", "Part Spec*", "", "0", "10"));
	}

	@Test
	void relationshipsFromAndTo() throws Exception {
		ServedVault v = new ServedVault();
		// An empty type filter is accepted, and here returns both relationships ending at B:4.
		assertEquals("R:5", v.call("getFromRelationships", "B:1", "Part Specification"));
		assertEquals("R:5\nR:6", v.call("getToRelationships", "B:4", ""));
	}

	/**
	 * getBoolean on Title, which Part lacks, answers just false, and getImage with no image
	 * answers an empty string. The revision links run both ways between B:1 and B:2.
	 */
	@Test
	void attributeAndBuiltInReads() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("true\n12.5", v.call("getReal", "B:1", "Weight"));
		assertEquals("true\nSteel", v.call("getString", "B:2", "Material"));
		assertEquals("true\n2027.01.15.09.00.00", v.call("getDate", "B:4", "Due"));
		assertEquals("true\n2", v.call("getInteger", "R:5", "Quantity"));
		assertEquals("false", v.call("getBoolean", "B:1", "Title"));
		assertEquals("", v.call("getImage", "B:1"));
		assertEquals("Bracket", v.call("getDescription", "B:1"));
		assertEquals("B:2", v.call("getNextRevision", "B:1"));
		assertEquals("B:1", v.call("getPrevRevision", "B:2"));
	}

	/**
	 * Although the remote owner is set to visitor, the reply shows creator with an empty locker.
	 * The stamp is checked only for its yyyy.MM.dd.HH.mm.ss shape.
	 */
	@Test
	void basicsWithVaultDefaults() throws Exception {
		ServedVault v = new ServedVault();
		v.remote.objects.get("1").owner = "visitor";
		String[] bo = v.call("getBusinessObjectBasics", "B:1").split("\n");
		assertEquals(Arrays.asList("Part", "P-100", "A", "creator", ""), Arrays.asList(bo).subList(0, 5));
		assertEquals(Arrays.asList("Development", "Preliminary"), Arrays.asList(bo).subList(5, 7));
		assertTrue(bo[7].matches("\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d"), bo[7]);
		assertEquals("Part Specification\nB:4\nB:1\n", v.call("getRelationshipBasics", "R:5"));
	}

	/**
	 * Writes are answered true at once but reach the remote object only after prepare.
	 */
	@Test
	void writesReachTheServiceOnPrepare() throws Exception {
		ServedVault v = new ServedVault();
		v.call("start", "true", "false");
		assertEquals("true", v.call("setString", "B:3", "Material", "Titanium"));
		assertEquals("true", v.call("setDescription", "B:3", "Light bracket"));
		assertEquals("true", v.call("setImage", "B:3", "picture"));
		assertEquals("true", v.call("setOwner", "B:3", "creator"));
		v.call("prepare");
		v.call("commit");
		assertEquals("Titanium", v.remote.objects.get("3").attributes.get("Material"));
		assertEquals("Light bracket", v.remote.objects.get("3").description);
	}

	/**
	 * Numbering carries on after R:6, so the new object is B:7, owned by creator. After remove,
	 * the lookup finds nothing.
	 */
	@Test
	void createRemoveAndTheUnimplementedCalls() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("B:7", v.call("create", "Part", "P-300", "A", "Development"));
		assertEquals("creator", v.remote.objects.get("7").owner);
		v.call("remove", "B:7");
		assertEquals("", v.call("lookup", "Part", "P-300", "A"));
		assertTrue(assertThrows(Exception.class, () -> v.call("createCopy", "B:1", "P-101", "A")).getMessage()
			.endsWith("createCopy() not implemented"));
		assertTrue(assertThrows(Exception.class, () -> v.call("connect", "B:1", "B:4", "Part Specification")).getMessage()
			.endsWith("connect() not implemented"));
	}

	/**
	 * Decodes a reply as MIME base64 of a serialised Java Map, the form in which the file jobs
	 * return their tickets.
	 */
	static Map ticket(String reply) throws Exception {
		return (Map) new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(reply))).readObject();
	}

	/**
	 * Covers file listing, checkout and the two checkin routes. checkinStart returns a URL and a
	 * job ticket that checkinEnd must present, and the unknown job99 is refused. Both routes leave
	 * a file of size 0.0 in getFiles, while schema.xml shows its length on disk printed as a
	 * double.
	 */
	@Test
	void files() throws Exception {
		ServedVault v = new ServedVault();
		long size = new java.io.File("example/schema.xml").length();
		assertTrue(v.call("getFiles", "B:4").startsWith("generic|STORE||schema.xml|example/schema.xml|" + size + ".0|0|0|0|"));
		assertEquals("4|generic|schema.xml|example/schema.xml", ticket(v.call("checkout", "B:4", "generic", "schema.xml", "false", "")).get("jobTicket"));
		assertEquals("B:4|notes.txt|1", ticket(v.call("preCheckin", "B:4", "notes.txt")).get("jobTicket"));
		Map start = ticket(v.call("checkinStart", "B:1", "generic", "spec.txt", "spec.txt", "", "false"));
		assertTrue(((String) start.get("url")).endsWith("/axis/services/mxff.ffMatrixService/fcs/checkin"));
		v.call("checkinEnd", "B:1", "generic", "spec.txt", "spec.txt", (String) start.get("jobTicket"), "0", "false");
		assertTrue(assertThrows(Exception.class, () -> v.call("checkinEnd", "B:1", "generic", "spec.txt", "spec.txt", "job99", "0", "false"))
			.getMessage().endsWith("no pending checkin job 'job99'"));
		assertTrue(v.call("getFiles", "B:1").startsWith("generic|STORE||spec.txt|spec.txt|0.0|"));
		v.call("checkin", "B:2", "generic", "drawing.pdf", "drawing.pdf", "drawing.pdf", "first issue", "false");
		assertTrue(v.call("getFiles", "B:2").startsWith("generic|STORE||drawing.pdf|drawing.pdf|0.0|"));
		assertTrue(assertThrows(Exception.class, () -> v.call("removeFile", "B:4", "schema.xml")).getMessage()
			.endsWith("removeFile() not implemented"));
	}

	/**
	 * Adding and then deleting Tracked returns the interface list to empty.
	 */
	@Test
	void interfaces() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("", v.call("getInterfaces", "B:1"));
		v.call("addInterface", "B:1", "Tracked");
		assertEquals("Tracked", v.call("getInterfaces", "B:1"));
		v.call("deleteInterface", "B:1", "Tracked");
		assertEquals("", v.call("getInterfaces", "B:1"));
	}

	/**
	 * recover and sqlldr fail with the bare message not implemented, without the method name.
	 */
	@Test
	void namesUserPasswordAndTheUnimplementedOnes() throws Exception {
		ServedVault v = new ServedVault();
		assertEquals("type_Part", v.call("getSymbolicName", "type", "Part"));
		assertEquals("creator", v.call("getUser"));
		assertEquals("", v.call("getPassword"));
		assertEquals("not implemented", assertThrows(Exception.class, () -> v.call("recover")).getMessage());
		assertEquals("not implemented", assertThrows(Exception.class, () -> v.call("sqlldr")).getMessage());
	}

	/**
	 * Standard output is restored in finally so that a failure does not leave later tests writing
	 * into the buffer. main must print true nine times, each followed by the platform line
	 * separator.
	 */
	@Test
	void versionCheckPrintsNineTrues() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ffWebServiceProvider.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(String.join("", java.util.Collections.nCopies(9, "true" + System.lineSeparator())), out.toString());
	}
}
