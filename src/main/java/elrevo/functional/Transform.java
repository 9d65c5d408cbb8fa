/*
 * Function that maps one value of type T to one of type R.
 */
package elrevo.functional;

public interface Transform<T, R> {

	R transform(T t);

}
