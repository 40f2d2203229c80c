package bratatix.wp.model.sdr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An SDR parameter of the base station, as sdrparameters_config.json describes it; its value is a
 * whole number.
 */
public class SDRParameter {

	public static final int BYTES_FOR_VALUE = 4;

	private int id;
	private String name;
	/**
	 * Only the value changes after construction, so only its accessors are synchronized.
	 */
	private int value;

	public SDRParameter(int id, String name, int value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public synchronized int getValue() {
		return value;
	}

	/**
	 * A text that is not a whole number throws NumberFormatException and leaves the value as it was.
	 */
	public synchronized void setValueFromString(String value) {
		this.value = Integer.parseInt(value);
	}

	/**
	 * The value as 4 bytes little-endian.
	 */
	public synchronized byte[] getValueInBytes() {
		// For example, 258 gives 02 01 00 00, and -1 gives its two's-complement bytes FF FF FF FF.
		return ByteBuffer.allocate(BYTES_FOR_VALUE).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}
}
