/*
 * Static wrappers around the AdColony SDK: initialize turns a string resource id and a
 * string-array resource id into the app id and zone ids passed to AdColony.configure, and pause
 * and resume forward directly.
 */
package elrevo.android.ad;

import android.app.Activity;
import android.content.res.Resources;

import com.jirbo.adcolony.AdColony;

public final class AdColonyHelper {

	public static void initialize( final Activity context, final int appId, final int zonesId ) {
		final Resources res = context.getResources();

		AdColony.configure( context, "version:1.0,store:google",
		     res.getString( appId ),
		     res.getStringArray( zonesId ) );
	}

	public static void pause() {
		AdColony.pause();
	}

	public static void resume( final Activity context ) {
		AdColony.resume( context );
	}
}
