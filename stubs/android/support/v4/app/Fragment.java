// Stand-in for the Android support library's Fragment (support-v4: kept beside the ActivityCompat stand-in,
// in the same package): only the member the generated intent builders call. No code creates one.
package android.support.v4.app;

import android.content.Intent;

public class Fragment
{
	public void startActivityForResult(final Intent intent, final int requestCode)
	{
		// Always throws, unlike the support Fragment.
		throw new UnsupportedOperationException("stand-in");
	}
}
