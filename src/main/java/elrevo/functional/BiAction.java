/*
 * Callback that consumes two values and returns nothing.
 */
package elrevo.functional;

public interface BiAction<T, U> {

	void perform(T t, U u);
}
