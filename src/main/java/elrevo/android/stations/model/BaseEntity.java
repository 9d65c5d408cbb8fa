/*
 * Abstract base for persisted entities that holds a generated integer key and bases equality on
 * it. equals requires the exact same runtime class and equal ids, and two null ids also count as
 * equal. hashCode agrees with this by adding the id's hash to 31.
 */
package elrevo.android.stations.model;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

public abstract class BaseEntity
{

    @GeneratedValue
    @Id
    @Column( name = "ID", updatable = false )
    Integer id;


    BaseEntity()
    {
    }


    BaseEntity( int id )
    {
        this.id = id;
    }


    @Override
    public boolean equals( Object obj )
    {
        if( obj == this ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        // Comparing getClass rather than using instanceof keeps a Station and a Programme with the
        // same id unequal.
        if( getClass() != obj.getClass() ) {
            return false;
        }
        BaseEntity other = (BaseEntity) obj;
        if( this.id == null ) {
            if( other.id != null ) {
                return false;
            }
        }
        else if( !this.id.equals( other.id ) ) {
            return false;
        }
        return true;
    }


    public final Integer getId()
    {
        return this.id;
    }


    @Override
    public int hashCode()
    {
        int result = 31;
        // For example, id 5 gives 36, while a null id gives 31, so all unsaved instances share one
        // hash.
        result += this.id == null ? 0 : this.id.hashCode();

        return result;
    }

}
