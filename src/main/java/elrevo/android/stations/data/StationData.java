package elrevo.android.stations.data;

/**
 * Package-private, so only classes in this package can read payload.
 */
final class StationData {

	// Bouncy Castle (BKS) keystore with the client key and its certificate chain; supply the real keystore bytes here.
	static final byte[] payload = {
		0x00
	};

}
