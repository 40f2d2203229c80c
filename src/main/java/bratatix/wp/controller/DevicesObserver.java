/*
 * Listener that DevicesController.addObserver registers with the device storage.
 */
package bratatix.wp.controller;

public interface DevicesObserver {

	public void updateDevices();
}
