/*
 * Contract for a statement that supplies its SQL text together with the values bound to its
 * placeholders.
 */
package elrevo.android.data;

interface BoundStatement {

    BoundValue[] getBoundValues();

    String getSQL();

}
