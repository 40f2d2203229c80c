/*
 * Process-wide holder of the test modes fetched over the connection. refreshTestModes sends a get
 * request for the test-modes string parameter and names this manager as the command's delegate.
 * When the reply arrives, commandReceivedResponse parses its content into a new list and tells
 * every listener whether the refresh worked. Every method touching the list, the listeners or the
 * controller locks the single instance.
 */
package bratatix.wp.controller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandStringParameter;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseStringParameter;
import bratatix.wp.model.testmode.TestModeFactory;
import bratatix.wp.model.testmode.TestModesListener;
import bratatix.wp.model.testmode.UUTestMode;

public final class TestModesManager implements PSCommandDelegate{

	private List<UUTestMode> testModes = new ArrayList<UUTestMode>();
	private List<TestModesListener> listeners = new LinkedList<TestModesListener>();
	private MessageController messageController = null;
	
	private TestModesManager(){
		
	}
	
	/**
	 * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches Holder.
	 */
	private static class Holder {
        static final TestModesManager INSTANCE = new TestModesManager();
    }
	 
    public static TestModesManager getInstance ()
    {
        return TestModesManager.Holder.INSTANCE;
    }
    
	/**
	 * Returns a copy, so callers can iterate while a response replaces the list.
	 */
	public synchronized List<UUTestMode> getTestModes() {
		return new ArrayList<>(testModes);
	}
	
	/**
	 * Listeners run while this manager's lock is held.
	 */
	private synchronized void notifyListeners(boolean success){
		for (TestModesListener listener : listeners) {
			
			if (success)
				listener.updateTestModes();
			else
				listener.updateTestModesFailed();
		}
	}

	public synchronized void addListener(TestModesListener listener){
		listeners.add(listener);
	}
	
	public synchronized void removeListener(TestModesListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Requires setMessageController to have been called first. The reply comes back through
	 * commandReceivedResponse, since this manager is the command's delegate.
	 */
	public synchronized void refreshTestModes(){
		
		messageController.sendMessage(new PSCommandStringParameter(this, PSCommandStringParameter.PARAMETER_TEST_MODES, null, (byte) PSCommandStringParameter.PARAMETER_GET));
	}

	@Override
	public synchronized void commandReceivedResponse(PSCommand command) {
		
		boolean success = false;
		
		// Success needs a successful response to a string-parameter command for the test-modes
		// parameter that also carries string content. Any other reply keeps the old list and
		// reports failure to listeners.
		if ((command.getResponse().isSuccess()) && (command instanceof PSCommandStringParameter)){

			PSCommandStringParameter strCmd = (PSCommandStringParameter) command;
			
			if ((strCmd.getParameter().compareTo(PSCommandStringParameter.PARAMETER_TEST_MODES) == 0) && (strCmd.getResponse() instanceof PSCommandResponseStringParameter)){
	
				String respContent = ((PSCommandResponseStringParameter)strCmd.getResponse()).getContent();
				
				TestModeFactory factory = new TestModeFactory();
				// The whole list is replaced by the parsed result, not merged with the old one.
				testModes = factory.loadTestModes(respContent);
				success = true;
			}
		}
		notifyListeners(success);

	}

	
	public synchronized void setMessageController(MessageController mc){
		messageController = mc;
	}
}
