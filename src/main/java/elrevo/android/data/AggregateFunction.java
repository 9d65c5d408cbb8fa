package elrevo.android.data;

/**
 * SQL aggregate functions.
 */
public enum AggregateFunction
{
    /**
     * Names are written verbatim into SQL, so they must match SQL function names.
     */
    MIN,
    MAX,
    COUNT,
    AVG
}
