/*
 * Checks the mapping between real and symbolic schema names built from example/schema.xml, either
 * by creating the schema on a database or by reading an existing one. It also checks that an
 * existing schema lacking parts the XML declares is refused. Several checks expect the context to
 * be inactive afterwards.
 */
package com.calnera.mxff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Host;
import matrix.db.Context;

class NamesTest {

	/**
	 * The path is relative, so the tests must run with the project root as the working directory.
	 */
	static String schema() throws Exception {
		return new String(Files.readAllBytes(Paths.get("example/schema.xml")), StandardCharsets.UTF_8);
	}

	/**
	 * The first ffNames creates the schema on the local database, and the second reads it back
	 * from the context alone; both must give the same mappings. The database then holds the
	 * created attribute lists, the interface version is 12 and the context is no longer active.
	 */
	@Test
	void buildsTheSchemaOnADatabaseWithOnlyItsUserAndASecondReadsTheSameNamesBack() throws Exception {
		Context ctx = new Context(Host.load("example/local.mql"), "creator", "");
		ffNames built = new ffNames(ctx, true, schema(), false);
		ffNames read = new ffNames(ctx);
		for (ffNames names : new ffNames[] { built, read }) {
			assertEquals("type_Part", names.getSymbolicName("type", "Part"));
			assertEquals("attribute_Weight", names.getSymbolicName("attribute", "Weight"));
			assertEquals("Part Specification", names.getRealName("relationship_PartSpecification"));
			assertEquals("person_designer", names.getSymbolicName("user", "designer"));
			assertEquals("state_Released", names.getStateSymbolicName("Development", "Released"));
			assertEquals("Released", names.getStateRealName("policy_Development", "state_Released"));
		}
		assertEquals(Arrays.asList("Weight", "Material"), ctx.getDatabase().admin("type", "Part").values("attribute"));
		assertEquals(Arrays.asList("Part"), ctx.getDatabase().admin("relationship", "Part Specification").values("from type"));
		assertEquals("12", built.getInterfaceVersion());
		assertFalse(ctx.isActive());
	}

	/**
	 * An unknown type name falls back to itself, while an unknown user gives null. totype and
	 * torel map like type and relationship, and getRealName with true returns null instead of
	 * echoing the name. The no-argument ffNames admits any attribute and leaves names as they are.
	 */
	@Test
	void mapsNamesByKindAndKnowsEachTypesAttributes() throws Exception {
		ffNames names = new ffNames(new Context(Host.load("example/remote.mql"), "creator", ""), false, schema(), false);
		assertEquals("Nope", names.getSymbolicName("type", "Nope"));
		assertNull(names.getSymbolicName("user", "nobody"));
		assertEquals("type_Part", names.getSymbolicName("totype", "Part"));
		assertEquals("relationship_PartSpecification", names.getSymbolicName("torel", "Part Specification"));
		assertEquals("x", names.getRealName("x"));
		assertNull(names.getRealName("x", true));
		assertTrue(names.hasAttribute("type_Part", "attribute_Weight"));
		assertTrue(names.hasAttribute("relationship_PartSpecification", "attribute_Quantity"));
		assertFalse(names.hasAttribute("type_Part", "attribute_Title"));
		assertFalse(names.hasAttribute("type_Nope", "attribute_Weight"));
		assertTrue(new ffNames().hasAttribute("type_Nope", "attribute_Weight"));
		assertEquals("Part", new ffNames().getSymbolicName("type", "Part"));
	}

	/**
	 * Removing Material from Part, and then Released from Development, each make construction fail
	 * with a message naming the missing symbolic name. Material is put back first so that only the
	 * state is missing. A user the database does not know cannot build, and the context stays
	 * inactive.
	 */
	@Test
	void refusesAnExistingSchemaThatLacksWhatTheXmlDeclares() throws Exception {
		Database db = Host.load("example/remote.mql");
		Context ctx = new Context(db, "creator", "");
		db.admin("type", "Part").clauses.removeIf(c -> c[1].equals("Material"));
		assertEquals("missing attribute_Material in type_Part",
			assertThrows(Exception.class, () -> new ffNames(ctx, false, schema(), false)).getMessage());
		assertFalse(ctx.isActive());
		db.admin("policy", "Development").clauses.removeIf(c -> c[1].equals("Released"));
		db.admin("type", "Part").clauses.add(new String[] { "attribute", "Material" });
		assertEquals("missing state_Released in policy_Development",
			assertThrows(Exception.class, () -> new ffNames(ctx, false, schema(), false)).getMessage());
		Context stranger = new Context(db, "nobody", "");
		assertThrows(Exception.class, () -> new ffNames(stranger, true, schema(), false));
		assertFalse(stranger.isActive());
	}
}
