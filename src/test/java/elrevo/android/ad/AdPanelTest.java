/*
 * Robolectric tests of the ad classes. Showing an interstitial must invoke the closed listener
 * exactly once after the main looper has run, and a failed load must pass its error code unchanged
 * to the failed action.
 */
package elrevo.android.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import elrevo.android.stations.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

	@Test
	public void showInterstitialRunsTheInterstitialClosedAction() {
		final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		final AdPanel panel = new AdPanel( activity,
				Robolectric.buildAttributeSet().addAttribute( R.attr.adInterstitial, "true" ).build() );
		final AtomicInteger closed = new AtomicInteger();

		panel.setInterstitialClosedListener( closed::incrementAndGet );
		panel.showInterstitial();
		// Idling the main looper runs any work queued on it before the count is checked.
		shadowOf( Looper.getMainLooper() ).idle();

		assertEquals( 1, closed.get() );
	}

	@Test
	public void failedLoadRunsTheFailedActionItWasGiven() {
		final AdEventListener listener = new AdEventListener();
		final List<Integer> retries = new ArrayList<>();

		listener.setFailedAction( retries::add );
		// The 3 passed here must come back unchanged as the list's only element.
		listener.onAdFailedToLoad( 3 );

		assertEquals( Arrays.asList( 3 ), retries );
	}
}
