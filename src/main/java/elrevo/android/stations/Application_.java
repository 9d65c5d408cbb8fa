/*
 * Subclass that stores itself in a static field during onCreate, so getInstance returns null until
 * the platform has created the application.
 */
package elrevo.android.stations;

/**
 * The generated application class to name in the manifest; it keeps the running instance for the
 * generated activities' @App fields.
 */
public final class Application_ extends Application
{
	private static Application INSTANCE_;

	public static Application getInstance()
	{
		return INSTANCE_;
	}

	@Override
	public void onCreate()
	{
		INSTANCE_ = this;
		super.onCreate();
	}
}
