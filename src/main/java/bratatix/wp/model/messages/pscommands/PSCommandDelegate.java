/*
 * Callback that PSCommand.setResponse invokes once a response has been attached.
 */
package bratatix.wp.model.messages.pscommands;

public interface PSCommandDelegate {
	void commandReceivedResponse(PSCommand command);
}
