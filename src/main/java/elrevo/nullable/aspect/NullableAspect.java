/*
 * Checks the arguments of an intercepted method or constructor for nulls: advise reads the
 * parameter annotations through the join point's signature and throws IllegalArgumentException
 * naming each null argument whose parameter lacks @Nullable. The single instance is created in the
 * static initializer; if that failed, getInstance reports the stored error in a
 * NoAspectBoundException.
 */
package elrevo.nullable.aspect;

import java.lang.annotation.Annotation;
import java.lang.annotation.AnnotationFormatError;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import elrevo.nullable.Nullable;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.MethodSignature;

public class NullableAspect
{
	public static NullableAspect INSTANCE = null;

	private static Throwable initError;

	static
	{
		try {
			init();
		} catch (final Throwable e) {
			initError = e;
		}
	}

	public static NullableAspect getInstance()
	{
		if (INSTANCE == null)
			throw new NoAspectBoundException("elrevo_aspects_nullable_AllowNullAspect", initError);

		return INSTANCE;
	}

	private static void init()
	{
		INSTANCE = new NullableAspect();
	}

	public void advise(final JoinPoint thisJoinPoint)
	{
		checkNulls(thisJoinPoint);
	}

	private void checkNulls(final JoinPoint jp)
	{
		final CodeSignature ms = (CodeSignature) jp.getSignature();
		final Class<?>[] parameterTypes = ms.getParameterTypes();
		final String[] parameterNames = ms.getParameterNames();

		final Annotation[][] parameterAnnotations;

		if (ms instanceof MethodSignature) {
			final Method method = ((MethodSignature) ms).getMethod();

			// When reflection gives no member or its annotations can't be parsed, the check is
			// skipped and the call goes through.
			if (method == null)
				return;

			try {
				parameterAnnotations = method.getParameterAnnotations();
			} catch (final AnnotationFormatError ex) {
				return;
			}

		} else {
			final Constructor<?> constructor = ((ConstructorSignature) ms).getConstructor();

			if (constructor == null)
				return;

			try {
				parameterAnnotations = constructor.getParameterAnnotations();
			} catch (final AnnotationFormatError ex) {
				return;
			}
		}

		// Annotations, types and arguments must line up index by index; on any count mismatch
		// nothing is checked.
		if (parameterAnnotations == null || parameterAnnotations.length != parameterTypes.length)
			return;

		final Object[] args = jp.getArgs();

		if (args == null || args.length != parameterTypes.length)
			return;

		// Example: nulls for parameters a and b build "'a', 'b'": the first quote comes from here,
		// "', '" is added before each later name, and the closing quote after the loop.
		final StringBuilder badParmeters = new StringBuilder("'");
		int badCount = 0;

		for (int k = 0; k < parameterTypes.length; k++)
			if (args[k] == null) {
				if (parameterAnnotations != null) {

					if (parameterAnnotations[k] == null)
						return;

					boolean allowNull = false;

					for (final Annotation ann : parameterAnnotations[k])
						if (ann instanceof Nullable) {
							allowNull = true;
							break;
						}

					if (allowNull)
						continue;
				}

				if (badCount++ > 0)
					badParmeters.append("', '");

				badParmeters.append(parameterNames[k]);
			}

		badParmeters.append("'");

		// With no bad argument the call proceeds; otherwise the message differs only between
		// singular and plural.
		switch (badCount) {
		case 0:
			return;

		case 1:
			throw new IllegalArgumentException(String.format("The parameter %s cannot be null in method %s", badParmeters, ms));

		default:
			throw new IllegalArgumentException(String.format("The parameters %s cannot be null in method %s", badParmeters, ms));
		}
	}
}
