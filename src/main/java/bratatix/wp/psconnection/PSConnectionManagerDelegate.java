package bratatix.wp.psconnection;

/**
 * The Interface PSConnectionManagerDelegate.
 */
public interface PSConnectionManagerDelegate {
	
	/**
	 * Connection failed.
	 *
	 * @param errorCode the error code
	 */
	void connectionFailed(PSConnectionErrorCode errorCode);
	
	/**
	 * Authentication finished.
	 *
	 * @param authenticated the authenticated
	 */
	void authenticationFinished(boolean authenticated);
}
