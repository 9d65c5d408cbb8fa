/*
 * Service base, typed by a binder type, holding a logger named for the concrete subclass.
 */
package elrevo.android.app;

import android.app.Service;
import android.os.IBinder;

import elrevo.logging.Logger;

public abstract class AbstractService<B extends IBinder> extends Service {

	private final Logger log = Logger.forClass( getClass() );

}
