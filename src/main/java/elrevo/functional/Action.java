/*
 * Callback that consumes one value and returns nothing.
 */
package elrevo.functional;

public interface Action<T> {

	void perform(T t);
}
