package bratatix.wp.psconnection;

/**
 * The Interface PSConnectionDelegate.
 */
public interface PSConnectionDelegate {
	
	/**
	 * Received bytes.
	 *
	 * @param bytes the bytes
	 */
	void receivedBytes(byte[] bytes);
	
	/**
	 * Connection failed.
	 *
	 * @param errorCode the error code
	 */
	void connectionFailed(PSConnectionErrorCode errorCode);
}
