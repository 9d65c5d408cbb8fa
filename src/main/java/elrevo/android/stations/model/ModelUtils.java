/*
 * Holder that cannot be instantiated, with a private constructor and no members.
 */
package elrevo.android.stations.model;

public final class ModelUtils
{
    private ModelUtils()
    {
    }
}
