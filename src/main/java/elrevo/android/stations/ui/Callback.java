/*
 * One-method listener that StationsController passes an outcome string id, a step number and the
 * station concerned.
 */
package elrevo.android.stations.ui;

/**
 * Callback given a message code, a progress value and an untyped payload.
 */
public interface Callback {

	void onResult(int message, int progress, Object data);
}
