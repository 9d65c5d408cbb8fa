package elrevo.android.stations.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import elrevo.android.stations.model.Station;
import elrevo.android.stations.service.StationsApi.Status;
import elrevo.android.stations.ui.Preference2;
import elrevo.android.stations.ui.StationGroup;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.PersistenceException;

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
		this.controller.release();
	}

	/** The store methods named after other jobs: favourites, codes and their clearing. */
	@Test
	public void favouritesAndCodes()
	{
		final StationGroup favourites = StationGroup.fromId(-1);
		final List<Station> all = this.controller.getStations(null);
		final Station a = all.get(0);
		final Station b = all.get(1);

		this.controller.addStation(b);
		this.controller.addStation(a);
		this.controller.removeStation(b);
		assertEquals(Collections.singletonList(a.getId()), favourites(favourites));

		a.setCode("7");
		this.controller.refreshStation(a);
		assertEquals(a.getId(), this.controller.findStation("7").getId());
		b.setCode("7");
		assertThrows(PersistenceException.class, () -> this.controller.refreshStation(b));

		this.controller.clearFavourites();
		assertTrue(favourites(favourites).isEmpty());
		assertNull(this.controller.findStation("7"));
	}

	private List<Integer> favourites(final StationGroup favourites)
	{
		return this.controller.getStations(favourites).stream().map(Station::getId).collect(Collectors.toList());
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
		assertEquals(Status.LOW_BATTERY, this.controller.getStatus());

		Preference2.charge_only.set(this.context, true);
		assertEquals(Status.CHARGE_ONLY, this.controller.getStatus());
		// while charging the lower level (batt_level_charge) applies
		this.controller.setChargerConnected(true);
		assertEquals(Status.OK, this.controller.getStatus());

		Preference2.wifi_only.set(this.context, true);
		assertEquals(Status.WIFI_ONLY, this.controller.getStatus());
	}
}
