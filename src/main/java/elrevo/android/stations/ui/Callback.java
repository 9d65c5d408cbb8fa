package elrevo.android.stations.ui;

/**
 * Callback given a request code, a result code and an untyped payload.
 */
public interface Callback {

	void onResult(int requestCode, int result, Object data);
}
