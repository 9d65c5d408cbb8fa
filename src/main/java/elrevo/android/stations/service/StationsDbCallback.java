/*
 * Fills the station table from a bundled gzip-compressed, pipe-separated CSV resource whenever
 * storage is created or upgraded, and forwards import progress to an optional UI callback.
 * Whichever of onCreate or onUpgrade runs first fixes the message id that progress reports use.
 * isUpdated turns true once an import has been attempted, even one that failed.
 */
package elrevo.android.stations.service;

import android.content.Context;

import elrevo.android.data.Storage;
import elrevo.android.data.StorageCallback;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.ui.Callback;
import elrevo.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import javax.persistence.PersistenceException;

public final class StationsDbCallback implements StorageCallback
{
	static final Logger log = Logger.get();

	private final Context context;
	private final Callback callback;
	private boolean updated;
	/**
	 * Stays 0 until onCreate or onUpgrade sets it; later calls keep the first value.
	 */
	private int messageId;

	public StationsDbCallback(final Context context, final Callback callback)
	{
		this.context = context;
		this.callback = callback;
	}

	public boolean isUpdated()
	{
		return this.updated;
	}

	@Override
	public void onCreate(final Storage storage)
	{
		if (this.messageId == 0) {
			this.messageId = R.string.init_install;
		}

		populate(this.context, storage);
	}

	@Override
	public void onOpen(final Storage storage)
	{
	}

	@Override
	public void onUpgrade(final Storage storage, final int previous, final int next)
	{
		if (this.messageId == 0) {
			this.messageId = R.string.init_upgrade;
		}

		// An upgrade discards every programme before the stations are imported again.
		storage.execute("DELETE FROM PROGRAMMES");
		populate(this.context, storage);
	}

	@Override
	public void onProgress(final int progress, final String[] columns)
	{
		if (this.callback != null) {
			// Without row data, progress is reported under the install or upgrade message; with a
			// row, message 0 is sent with the row's third field, which the import column list maps
			// to name.
			if (columns == null) {
				this.callback.onResult(this.messageId, progress, null);
			} else {
				this.callback.onResult(0, progress, columns[2]);
			}
		}
	}

	void populate(final Context context, final Storage storage)
	{
		try {
			final InputStream is = context.getResources().openRawResource(R.raw.stations);
			final InputStream gz = new GZIPInputStream(is);
			final Reader rd = new InputStreamReader(gz, "UTF-8");

			try {
				// Each row is read as UTF-8, split on '|' and mapped in order onto the five listed
				// Station columns.
				storage.importCsv(Station.class, rd, '|', new String[] {"id", "groupId", "name", "lastUpdate", "icon"});
			} finally {
				// Set in finally, so a failed import still counts as updated.
				this.updated = true;
				rd.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
			// I/O failures from the resource or from decompression reach the storage layer as a
			// PersistenceException.
			throw new PersistenceException(e);
		} catch (final RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
