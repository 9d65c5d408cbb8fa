/*
 * Base class that holds the shared Level enum; its package-private constructor means only classes
 * in this package can extend it.
 */
package elrevo.logging;

/**
 * Holds what the logging front end and its adapters share.
 */
public class Logging
{
	/**
	 * Lowest to highest; the adapters index their own level tables by ordinal, so the order is
	 * fixed.
	 */
	public enum Level
	{
		ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF,
	}

	Logging()
	{
	}
}
