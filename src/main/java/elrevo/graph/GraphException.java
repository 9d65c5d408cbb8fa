/*
 * Unchecked base exception for graph errors, built from a message only.
 */
package elrevo.graph;

public class GraphException extends RuntimeException
{

	public GraphException( String message )
	{
		super( message );
	}

}
