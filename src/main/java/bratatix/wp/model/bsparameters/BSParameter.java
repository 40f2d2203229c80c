package bratatix.wp.model.bsparameters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A base-station parameter as bsparameters_config.json describes it. The value stays null until
 * it is read from or set on the base station.
 */
public class BSParameter {

	/**
	 * Every parameter value travels as exactly this many bytes.
	 */
	public static final int BYTES_FOR_VALUE = 4;

	private Long value;
	private Long defaultValue;
	private long min;
	private long max;
	private String name;
	private String category;
	private String uiName;
	private String description;
	private int index;

	public BSParameter(Long value, Long defaultValue, long min, long max, String name, String category,
			String uiName, String description, int index) {
		this.value = value;
		this.defaultValue = defaultValue;
		this.min = min;
		this.max = max;
		this.name = name;
		this.category = category;
		this.uiName = uiName;
		this.description = description;
		this.index = index;
	}

	/**
	 * The value accessors are synchronized so a reader on another thread sees the latest value
	 * set; null means the value is not yet known.
	 */
	public synchronized Long getValue() {
		return value;
	}

	public synchronized void setValue(Long value) {
		this.value = value;
	}

	/**
	 * The value as 4 bytes little-endian, unsigned 32-bit, or null while the value is null.
	 */
	public synchronized byte[] getValueInBytes() {
		if (value == null)
			return null;
		// intValue keeps the low 32 bits, so values up to 4294967295 come out as their unsigned
		// bytes: 258 gives 02 01 00 00, and 4294967295 gives FF FF FF FF.
		return ByteBuffer.allocate(BYTES_FOR_VALUE).order(ByteOrder.LITTLE_ENDIAN).putInt(value.intValue()).array();
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getUiName() {
		return uiName;
	}

	public int getIndex() {
		return index;
	}
}
