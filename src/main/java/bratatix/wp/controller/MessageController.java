/*
 * Ties the network connection to message handling. connect builds a PSConnectionManager and an
 * IncomingMessagesProcessor that share a new queue, and starts the processor on its own thread.
 * Data then returns through receiveMessage and the connection-delegate callbacks. Received non-ack
 * messages are stored, and all but discovery messages are also acknowledged and scanned for new
 * devices. Outgoing messages are logged, stored and sent only while a connection manager exists.
 */
package bratatix.wp.controller;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.wp.model.messages.PSAckMessage;
import bratatix.wp.model.messages.PSMessage;
import bratatix.wp.model.messages.PSMessageDiscovery;
import bratatix.wp.model.messages.PSMessageStorage;
import bratatix.wp.psconnection.PSConnectionErrorCode;
import bratatix.wp.psconnection.PSConnectionException;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.PSConnectionManagerDelegate;
import bratatix.wp.util.ApplicationLogger;

public class MessageController implements PSConnectionManagerDelegate, MessageReceiver {

	private PSConnectionManager connectionManager;
	private IncomingMessagesProcessor msgProcessor;
	private Thread msgProcessorThread=null;
	private DevicesController devicesController;
	private List<ConnectionObserver> connectionObservers;
	/**
	 * Set by disconnect and cleared by connect, so connectionFailed can tell a requested
	 * disconnect from a real failure.
	 */
	private AtomicBoolean manuallyDisconnected;

	public MessageController(DevicesController devicesController) {
		connectionManager=null;
		msgProcessor=null;
		this.devicesController = devicesController;
		connectionObservers = new LinkedList<>();
		manuallyDisconnected = new AtomicBoolean(false);
	}

	public void connect(String hostname, int port){

		// A live processor thread means a connection is already open or opening. Repeated calls
		// therefore do nothing until disconnect clears the thread.
		if (msgProcessorThread == null){

			manuallyDisconnected.set(false);
			BlockingQueue<byte[]> 	inMessagesQueue = new LinkedBlockingQueue<byte[]>();

			connectionManager = new PSConnectionManager(hostname, port, this, inMessagesQueue);

			msgProcessor = new IncomingMessagesProcessor(inMessagesQueue, this);
			msgProcessorThread = new Thread(msgProcessor);
			msgProcessorThread.start();

			try {
				// If connecting throws, this is reported as failed authentication, which
				// disconnects and notifies the observers.
				connectionManager.connect();

			} catch (PSConnectionException e) {
				authenticationFinished(false);
			}
		}
	}

	/**
	 * Must only follow a successful connect, since it uses connectionManager and the thread
	 * directly. The flag is set first so that failures raised while closing are ignored by
	 * connectionFailed.
	 */
	public void disconnect(){

		manuallyDisconnected.set(true);
		connectionManager.disconnect();
		connectionManager=null;
		// The interrupt wakes the processor blocked in take and ends its loop.
		msgProcessorThread.interrupt();
		msgProcessorThread = null;
	}

	public synchronized void sendMessage(PSMessage message){

		if (connectionManager != null){
			ApplicationLogger.debug("Send message. Type: "+message.getTypeCode()+" seq #: "+message.getMessageId() +" data: "+ message.getDataString());
			// Outgoing messages go into the same PSMessageStorage as received ones.
			PSMessageStorage.getInstance().addMessage(message);
			connectionManager.sendBytes(message.toBytes());
		}

	}

	@Override
	public synchronized void receiveMessage(PSMessage message){

		// Acks are neither stored nor answered. The test compares exact classes, so a subclass of
		// PSAckMessage would be handled as an ordinary message.
		if (message.getClass() != PSAckMessage.class){

			if (!(message instanceof PSMessageDiscovery)){

				// The ack carries the received message's id. sendMessage re-enters this object's
				// lock, which Java's reentrant monitors allow.
				PSAckMessage ackMessage = new PSAckMessage(message.getMessageId());
				sendMessage(ackMessage);

				devicesController.lookForNewDeviceInMessage(message);
			}

			PSMessageStorage.getInstance().addMessage(message);
		}
	}

	@Override
	public void connectionFailed(PSConnectionErrorCode errorCode) {

		/*
		 * If the connection was closed by the user, the failure is ignored.
		 * Otherwise the connection is closed and the observers are notified.
		 */
		if (!manuallyDisconnected.get()){
			// Disconnecting first sets manuallyDisconnected, so any further failure report for
			// this connection is ignored.
			disconnect();

			synchronized (connectionObservers) {
				for (ConnectionObserver connectionObserver : connectionObservers) {
					connectionObserver.connectionFailed(errorCode);
				}
			}

		}

	}

	@Override
	public void authenticationFinished(boolean authenticated) {

		// Only a failure tears the connection down, but observers hear both outcomes.
		if (!authenticated){
			disconnect();
		}

		synchronized (connectionObservers) {
			for (ConnectionObserver connectionObserver : connectionObservers) {
				connectionObserver.authenticationFinished(authenticated);
			}
		}
	}

	public void addConnectionObserver(ConnectionObserver observer){

		synchronized (connectionObservers) {
			connectionObservers.add(observer);	
		}

	}

	public void removeConnectionObserver(ConnectionObserver observer){
		synchronized (connectionObservers) {
			connectionObservers.remove(observer);				
		}
	}

	/**
	 * Returns the manager's authentication flag while a manager exists. Otherwise it returns a new
	 * AtomicBoolean holding false.
	 */
	public AtomicBoolean isConnected(){

		if (connectionManager != null)
			return connectionManager.isAuthenticated();

		return new AtomicBoolean(false);
	}

	public DevicesController getDevicesController() {
		return devicesController;
	}


	public void restartMessageStorage(){

		PSMessageStorage.getInstance().restart();
	}

}
