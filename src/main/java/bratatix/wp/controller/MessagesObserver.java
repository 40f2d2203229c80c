/*
 * Listener interface with one argument-free update notification.
 */
package bratatix.wp.controller;

public interface MessagesObserver {

	public void update();
}
