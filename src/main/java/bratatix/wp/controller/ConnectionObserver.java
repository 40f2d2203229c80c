/*
 * Callback for connection outcomes: a failure with its error code, and whether authentication
 * succeeded.
 */
package bratatix.wp.controller;

import bratatix.wp.psconnection.PSConnectionErrorCode;

public interface ConnectionObserver {
	public void connectionFailed(PSConnectionErrorCode errorCode);
	public void authenticationFinished(boolean success);
}
