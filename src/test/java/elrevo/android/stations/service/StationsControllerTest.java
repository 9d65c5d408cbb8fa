/*
 * Checks how StationsController.getStatus weighs the network, battery level, charger and the
 * charge_only and wifi_only preferences. The active network is faked as cellular with internet,
 * then one input changes at a time and the status is read after each change, so the assertions
 * trace which condition wins.
 */
package elrevo.android.stations.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import elrevo.android.stations.service.StationsApi.Status;
import elrevo.android.stations.ui.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class StationsControllerTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final StationsController controller = new StationsController(this.context);

	@After
	public void release()
	{
		// Releases the controller after every test.
		this.controller.release();
	}

	@Test
	public void statusFollowsSettingsChargerAndBattery()
	{
		final ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();

		shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);

		assertEquals(Status.OK, this.controller.getStatus());
		this.controller.setBatteryLevel(20);
		// Level 20 is below the threshold in force while not charging.
		assertEquals(Status.LOW_BATTERY, this.controller.getStatus());

		AppPreference.charge_only.set(this.context, true);
		// Charge-only without a charger wins over the low battery.
		assertEquals(Status.CHARGE_ONLY, this.controller.getStatus());
		// while charging the lower level (batt_level_charge) applies
		this.controller.setChargerConnected(true);
		assertEquals(Status.OK, this.controller.getStatus());

		AppPreference.wifi_only.set(this.context, true);
		// Wi-Fi-only on the cellular network blocks updates even though charger and battery now
		// pass.
		assertEquals(Status.WIFI_ONLY, this.controller.getStatus());
	}
}
