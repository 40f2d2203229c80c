/*
 * Unchecked, message-less exception raised when a message's fields cannot be encoded.
 */
package bratatix.wp.model.messages;

public class MessageFormatException extends RuntimeException {
	private static final long serialVersionUID = -6226855536284216764L;

	public MessageFormatException() { }
}
