/*
 * Single callback for decoded messages: IncomingMessagesProcessor calls it and MessageController
 * implements it.
 */
package bratatix.wp.controller;

import bratatix.wp.model.messages.PSMessage;

public interface MessageReceiver {

	public void receiveMessage(PSMessage message);
}
