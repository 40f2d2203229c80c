package bratatix.wp.psconnection;

/**
 * The listener interface for receiving PS connection events.
 */
public interface PSConnectionListener {
	
	/**
	 * Did connect.
	 */
	void didConnect();
	
	/**
	 * Did authenticate.
	 *
	 * @param accepted the accepted
	 */
	void didAuthenticate(boolean accepted);
	
	/**
	 * Did disconnect.
	 */
	void didDisconnect();
}
