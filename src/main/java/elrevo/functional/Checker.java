/*
 * Predicate that tests one value and answers true or false.
 */
package elrevo.functional;

public interface Checker<T> {

	boolean check(T t);
}
