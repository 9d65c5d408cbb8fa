/*
 * Runs the app under Robolectric as a launcher would and reports each screen's visible texts.
 * launch creates StationsService, binds it and registers its binder so that every screen reaches
 * the same service. follow then builds each started activity in turn, and settle pumps the main
 * looper until background work is done, calling onScreen whenever the texts gathered by texts and
 * collect change. The AsyncTask counter set up by countTasks is static and shared with other tests
 * through working. launch must run before stop, which destroys the service that launch made.
 */
package elrevo.android.stations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import elrevo.android.stations.service.StationsApi;
import elrevo.android.stations.service.StationsBinder;
import elrevo.android.stations.service.StationsService;
import elrevo.android.stations.ui.ListingActivity_;
import elrevo.android.stations.ui.LocaleSet_;
import elrevo.android.stations.ui.Main_;
import elrevo.android.stations.ui.UpdateActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Starts the app as the launcher does and prints each screen: mvn -q test -Dtest=Start.
 * It does the host's part only: creates and binds StationsService, starts Main_ with MAIN/LAUNCHER,
 * follows every activity started, lets the AsyncTasks run, and pauses or destroys the screens
 * left. On LocaleSet_ it taps OK, which picks the language already checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class Start
{
	/**
	 * Set by launch; tests read stations through it.
	 */
	static StationsApi service;
	private static ServiceController<StationsService> host;
	/** AsyncTasks handed to the executor whose run has not returned (their results are posted by then). */
	private static final AtomicInteger tasks = new AtomicInteger();

	@Test
	public void start()
	{
		launch(Start::print);

		// -Dstations.server=URL: the device is online, and the update (Settings > Update
		// programmes) fills the listings, then the first station's listing shows.
		if (System.getProperty("stations.server") != null) {
			final Application app = RuntimeEnvironment.getApplication();
			final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();

			// Giving the active network the internet capability is what makes the device count as
			// online for the update.
			shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
			follow(new Intent(app, UpdateActivity_.class), Start::print);
			follow(new Intent(app, ListingActivity_.class).putExtra("SID", 1), Start::print);
		}
		stop();
	}

	/** Destroys the service, which closes the database. */
	static void stop()
	{
		host.destroy();
	}

	/**
	 * Returns the screens in the order they were started; each is handed to onScreen when it shows
	 * and whenever its texts change until its background work is done.
	 */
	static List<Activity> launch(final Consumer<Activity> onScreen)
	{
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowApplication system = shadowOf(app);
		final IBinder binder;

		host = Robolectric.buildService(StationsService.class).create();
		// onBind is called directly, so the binder belongs to the one service instance held in
		// host.
		binder = host.get().onBind(new Intent(app, StationsService.class));
		service = ((StationsBinder) binder).getService();
		// Any bindService for StationsService from a screen now connects to this same binder.
		system.setComponentNameAndServiceForBindService(new ComponentName(app, StationsService.class), binder);

		return follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main_.class), onScreen);
	}

	/**
	 * Shows the screen of the intent and every screen it starts in turn.
	 */
	static List<Activity> follow(Intent next, final Consumer<Activity> onScreen)
	{
		final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
		final List<Activity> screens = new ArrayList<>();
		ActivityController<? extends Activity> shown = null;

		// Installed before the first screen is built, so AsyncTasks started during setup are
		// counted too.
		countTasks();
		while (next != null) {
			if (shown != null) {
				// The previous screen is paused and stopped as when a new one covers it, and
				// destroyed only if it called finish.
				shown.pause().stop();
				if (shown.get().isFinishing()) {
					shown.destroy();
				}
			}
			// setup takes the activity through create, start and resume, so its first tasks are
			// already queued when settle runs.
			shown = Robolectric.buildActivity(activityClass(next), next).setup();
			screens.add(shown.get());
			settle(shown.get(), onScreen);

			if (shown.get() instanceof LocaleSet_) {
				// Tapping OK lets LocaleSet_ start its next screen, which getNextStartedActivity
				// then returns.
				shown.get().findViewById(R.id.ok).performClick();
			}
			// Each call consumes one started intent; a null result, when none is left, ends the
			// loop.
			next = system.getNextStartedActivity();
		}

		return screens;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(final Intent intent)
	{
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper one task at a time until no AsyncTask is left and nothing is due,
	 * handing the screen to onScreen first and whenever a task changed its texts.
	 */
	private static void settle(final Activity screen, final Consumer<Activity> onScreen)
	{
		final ShadowLooper main = shadowOf(Looper.getMainLooper());
		String last = null;
		boolean busy = true;

		// Each pass runs one due message. Otherwise, while a task runs in the background, it waits
		// for the task to post. Otherwise it moves the clock 50 ms to release delayed messages,
		// and it stops only if no task is running and nothing became due.
		while (busy) {
			if (!main.isIdle()) {
				main.runOneTask();
			} else if (working()) {
				sleep();
			} else {
				main.idleFor(Duration.ofMillis(50));
				busy = working() || !main.isIdle();
			}

			final String now = texts(screen);

			// last starts as null, so the screen is always handed over at least once, after the
			// first pass.
			if (!now.equals(last)) {
				onScreen.accept(screen);
			}
			last = now;
		}
	}

	/**
	 * Every AsyncTask still runs one at a time on AsyncTask's serial executor, and is counted from
	 * execute() to the end of its run.
	 */
	public static void countTasks()
	{
		// Each call replaces the executor wrapper, but tasks is static, so repeated calls keep one
		// count. The count goes up on hand-off and down in finally, so a failing task still counts
		// as done.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	public static boolean working()
	{
		return tasks.get() > 0;
	}

	private static void sleep()
	{
		try {
			Thread.sleep(20);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	static void print(final Activity screen)
	{
		System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen));
	}

	/**
	 * The texts of the screen's visible views, and the state of its visible progress bars.
	 */
	static String texts(final Activity screen)
	{
		final List<String> out = new ArrayList<>();

		collect(screen.getWindow().getDecorView(), out);

		// Example: a title and a half-full bar give "Title | [5/10]".
		return String.join(" | ", out);
	}

	private static void collect(final View view, final List<String> out)
	{
		// isShown is false for a hidden view and for everything under a hidden parent, so that
		// whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Indeterminate bars are left out; determinate ones appear as [progress/max].
		if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			out.add("[" + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "]");
		}
		if (view instanceof ViewGroup) {
			// Goes depth-first in child order, so the output follows the layout order.
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
				collect(((ViewGroup) view).getChildAt(k), out);
			}
		}
	}
}
