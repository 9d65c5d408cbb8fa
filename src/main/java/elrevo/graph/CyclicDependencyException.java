/*
 * Unchecked graph error that keeps the list of elements forming a dependency cycle and appends it
 * to its message.
 */
package elrevo.graph;

import java.util.List;

public class CyclicDependencyException extends GraphException
{
	private List cycle = null;

	public CyclicDependencyException( List cycle )
	{
		super( "Detected cyclic dependency" );

		this.cycle = cycle;
	}

	public List getCycle()
	{
		return this.cycle;
	}

	@Override
	public String getMessage()
	{
		return super.getMessage() + ": " + getCycle();
	}
}
