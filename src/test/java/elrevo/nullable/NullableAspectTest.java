/*
 * Calls NullableAspect's advice directly, with a hand-built AspectJ join point for target rather
 * than through woven code. It checks that a null passes only in a parameter annotated @Nullable;
 * anywhere else it raises IllegalArgumentException naming the parameter.
 */
package elrevo.nullable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import elrevo.nullable.aspect.NullableAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;

public class NullableAspectTest
{
	/**
	 * Its parameters and their annotations are what the join point built in call describes; the
	 * test never runs its body.
	 */
	public void target( String name, @Nullable String comment )
	{
	}

	private JoinPoint call( Object... args )
	{
		// Builds a method-execution join point whose signature matches target: modifier 1 is
		// public, two String parameters named name and comment, no exceptions and a void return;
		// the last 1 is a source line.
		final Factory factory = new Factory( "NullableAspectTest.java", NullableAspectTest.class );
		final JoinPoint.StaticPart part = factory.makeSJP( JoinPoint.METHOD_EXECUTION,
				factory.makeMethodSig( 1, "target", NullableAspectTest.class,
						new Class[] { String.class, String.class }, new String[] { "name", "comment" },
						new Class[0], void.class ), 1 );

		return Factory.makeJP( part, this, this, args );
	}

	@Test
	public void aNullArgumentNotMarkedNullableIsRejected()
	{
		// A null in comment, the @Nullable parameter, must pass without an exception.
		NullableAspect.getInstance().advise( call( "x", null ) );

		try {
			NullableAspect.getInstance().advise( call( null, null ) );
			fail();
		} catch( final IllegalArgumentException e ) {
			// The message names the offending parameter in quotes.
			assertTrue( e.getMessage().contains( "'name'" ) );
		}
	}
}
