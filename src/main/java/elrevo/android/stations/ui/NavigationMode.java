/*
 * Enumerates three navigation modes: background, finish and default.
 */
package elrevo.android.stations.ui;

public enum NavigationMode {
	BACKGROUND,
	FINISH,
	DEFAULT,
}
