/*
 * Receives storage lifecycle events and progress for each imported CSV line.
 */
package elrevo.android.data;

public interface StorageCallback
{
	void onProgress(int count, String[] data);

	void onCreate(Storage storage);

	void onUpgrade(Storage storage, int oldVersion, int newVersion);

	void onOpen(Storage storage);
}
