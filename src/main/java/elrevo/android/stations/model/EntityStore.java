/*
 * Persistence contract for looking up entities by class and id, saving them and releasing the
 * store.
 */
package elrevo.android.stations.model;

public interface EntityStore
{
    <T extends BaseEntity> T findById( Class<T> cls, int id );


    void save( BaseEntity entity );


    void release();
}
