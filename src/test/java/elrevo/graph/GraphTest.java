/*
 * Tests Graph's ordering of elements by their dependencies, where each Vertex holds one element
 * and the elements it depends on. elements() is expected to list every element after everything it
 * depends on, counting bare elements added with addElements. A cycle is reported as
 * CyclicDependencyException when an iteration starts, and getCycle() then holds its three members.
 */
package elrevo.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GraphTest
{
	/**
	 * Builds a vertex for element that depends on each of dependencies; with none given, it has no
	 * dependencies.
	 */
	private static Vertex<String> vertex( String element, String... dependencies )
	{
		final Vertex<String> v = new Vertex<String>( element );

		v.addAll( Arrays.asList( dependencies ) );

		return v;
	}

	@Test
	public void elementsFollowTheirDependencies()
	{
		final Graph<String> graph = new Graph<String>();

		graph.addVertex( vertex( "app", "ui", "data" ) );
		graph.addVertex( vertex( "ui", "data" ) );
		// "data" and "log" are added as bare elements; "log" has no links at all yet must still be
		// listed, making four.
		graph.addElements( Arrays.asList( "data", "log" ) );

		final List<String> order = new ArrayList<String>( graph.elements() );

		assertEquals( 4, order.size() );
		assertEquals( true, order.indexOf( "data" ) < order.indexOf( "ui" ) );
		assertEquals( true, order.indexOf( "ui" ) < order.indexOf( "app" ) );
	}

	@Test
	public void aCycleIsReported()
	{
		final Graph<String> graph = new Graph<String>();

		graph.addVertex( vertex( "a", "b" ) );
		graph.addVertex( vertex( "b", "c" ) );
		graph.addVertex( vertex( "c", "a" ) );

		try {
			// a needs b, b needs c and c needs a, and the loop is expected to surface as soon as
			// iteration starts.
			graph.elements().iterator();
			fail();
		} catch( final CyclicDependencyException e ) {
			assertEquals( 3, e.getCycle().size() );
		}
	}

	@Test
	public void aDependencyAddedAfterIterationIsHonoured()
	{
		final Graph<String> graph = new Graph<String>();

		graph.addVertex( vertex( "tea", "kettle", "water" ) );
		graph.addVertex( vertex( "kettle", "socket" ) );
		// Iterating here, before any cycle exists, must not stop the later vertex from counting:
		// socket needing tea closes tea, kettle and socket into a cycle of three.
		graph.elements().iterator();
		graph.addVertex( vertex( "socket", "tea" ) );

		try {
			graph.elements().iterator();
			fail();
		} catch( final CyclicDependencyException e ) {
			assertEquals( 3, e.getCycle().size() );
		}
	}
}
