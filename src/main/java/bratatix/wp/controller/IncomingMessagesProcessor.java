/*
 * Consumer loop for raw incoming byte arrays. run blocks on the queue and turns each array into a
 * PSMessage with a single factory. It hands every non-null result to the delegate on this same
 * thread.
 */
package bratatix.wp.controller;

import java.util.concurrent.BlockingQueue;

import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageFactory;

public class IncomingMessagesProcessor implements Runnable {

	private BlockingQueue<byte[]> inQueue;
	private MessageReceiver delegate;

	public IncomingMessagesProcessor(BlockingQueue<byte[]> queue,
			MessageReceiver delegate) {
		this.inQueue = queue;
		this.delegate = delegate;
	}

	@Override
	public void run() {
		PSMessageFactory mFactory = new PSMessageFactory();

		byte[] messageData = null;
		try {
			while (true) {
				messageData = inQueue.take();
				PSMessage message = mFactory.createMessageFromBytes(messageData);
				// Arrays the factory returns null for are dropped without notice.
				if (message != null)
					delegate.receiveMessage(message);
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting, as sent by MessageController.disconnect, is the only way
			// out of the loop.
			e.printStackTrace();
		}
	}

}
