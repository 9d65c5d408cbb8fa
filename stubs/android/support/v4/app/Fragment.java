package android.support.v4.app;

import android.content.Intent;

/**
 * A stand-in for the Android support library's Fragment (support-v4), which is not served as a
 * jar: only the member the generated intent builders call. No code creates one.
 */
public class Fragment
{
	public void startActivityForResult(final Intent intent, final int requestCode)
	{
		throw new UnsupportedOperationException("stand-in");
	}
}
