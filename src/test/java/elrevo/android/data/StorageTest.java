/*
 * Checks Storage against two entity classes that are registered with StorageFactory before each
 * test. The tests cover saving rows with many-to-one and many-to-many fields, running SQL scripts
 * through execute, and reading the provider class name from a services file. open registers both
 * classes before opening, so the schema is built from them, and release closes the storage after
 * each test. The provider test instead calls the private loadProvider by reflection, under a
 * swapped context class loader.
 */
package elrevo.android.data;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Entity
	public static class Parent {
		@Id @GeneratedValue @Column(name = "ID") Integer id;
		@Column(name = "NAME") String name;
	}

	@Entity
	public static class Child {
		@Id @GeneratedValue @Column(name = "ID") Integer id;
		@ManyToOne @JoinColumn(nullable = false) Parent parent;
		@ManyToOne Parent spare;
		@ManyToMany Set<Parent> tags;
	}

	Storage storage;

	@Before
	public void open() {
		StorageFactory.register(Parent.class);
		StorageFactory.register(Child.class);
		storage = StorageFactory.open("test.db", RuntimeEnvironment.getApplication(), null, 1);
	}

	@After
	public void release() {
		storage.release();
	}

	/** Each kind of relation builds, join columns get names of their own, and the join table is made. */
	@Test
	public void relationsStoreTheirKeys() {
		// q is saved first and gets ID 1, and p gets ID 2, which is why the maximum of the parent
		// column is 2 and of spare is 1 below.
		final Parent q = storage.save(new Parent());
		final Parent p = storage.save(new Parent());
		for (int i = 0; i < 2; i++) {
			final Child c = new Child();
			c.parent = p;
			c.spare = q;
			storage.save(c);
		}
		final QueryBuilder<Child> all = storage.select(Child.class);
		assertEquals(2, storage.aggregate(AggregateFunction.MAX, "id", all));
		assertEquals(2, storage.aggregate(AggregateFunction.MAX, "parent", all));
		assertEquals(1, storage.aggregate(AggregateFunction.MAX, "spare", all));
		// Child.parent is a join column declared nullable = false, so a child without a parent
		// must fail with PersistenceException rather than be stored.
		try {
			storage.save(new Child());
			fail("null parent saved");
		} catch (final PersistenceException expected) {
		}
		// Deleting from TAGS_PARENT, the join table for the tags field, checks that this table was
		// made under that name.
		storage.execute("DELETE FROM TAGS_PARENT");
	}

	/** A statement after a comment line runs, as in an upgrade script. */
	@Test
	public void executeRunsStatementsAfterComments() {
		// The CREATE follows a comment line, and the separate insert below needs the NOTE table,
		// so it only passes if the statement after the comment was run.
		storage.execute("-- a table\nCREATE TABLE NOTE(A);\n-- a row\nINSERT INTO NOTE VALUES (1);");
		storage.execute("INSERT INTO NOTE VALUES (2)");
	}

	/** The services file may hold a comment, blank lines and spaces around the name. */
	@Test
	public void providerFileSkipsCommentsAndBlanks() throws Exception {
		final File file = File.createTempFile("provider", null);
		// The name comes after a comment line and a blank line and is padded with spaces, all of
		// which loadProvider has to skip or trim to find the class.
		Files.write(file.toPath(), "# the storage\n\n  elrevo.android.data.ae \n".getBytes("UTF-8"));
		final Thread thread = Thread.currentThread();
		final ClassLoader loader = thread.getContextClassLoader();
		// This loader answers every resource lookup with the temp file, so loadProvider reads it
		// whatever services path it asks for.
		thread.setContextClassLoader(new ClassLoader(loader) {
			@Override
			public Enumeration<URL> getResources(final String name) throws IOException {
				return Collections.enumeration(Collections.singletonList(file.toURI().toURL()));
			}
		});
		try {
			// loadProvider is private and static, hence setAccessible and invoke with a null
			// target.
			final Method load = StorageFactory.class.getDeclaredMethod("loadProvider");
			load.setAccessible(true);
			assertTrue(load.invoke(null) instanceof ae);
		} finally {
			// Restoring the loader in finally keeps later code on this thread from seeing the fake
			// services file.
			thread.setContextClassLoader(loader);
			file.delete();
		}
	}
}
