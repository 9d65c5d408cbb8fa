/*
 * Float floor and round-half-up, so round(-2.5f) is -2 and round(2.5f) is 3.
 */
package elrevo.util;

public final class FloatMath {

	public static float floor(float a) {
		return (float) Math.floor(a);
	}

	public static int round(float a) {
		return (int) floor(0.5f + a);
	}

	private FloatMath() {
	}
}
