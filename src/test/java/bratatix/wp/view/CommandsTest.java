package bratatix.wp.view;

import static bratatix.wp.view.Session.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HexFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {

	private static final String DEVICE = "000102030405060708090A0B0C0D0E0F";
	/**
	 * Differs from DEVICE only in its last byte, so group changes can tell the two apart.
	 */
	private static final String OTHER = "000102030405060708090A0B0C0D0E10";

	/**
	 * Created and connected once before all tests and closed after them; every test relies on that
	 * connection staying up.
	 */
	private static Session session;

	@BeforeAll
	static void connect() throws IOException {
		session = new Session(Session.KEY);
		session.connect();
	}

	@AfterAll
	static void close() throws IOException {
		session.close();
	}

	@Test
	void downlinksReachTheDeviceAndTheGroup() {
		session.run("downlink " + DEVICE + " BEEF 1");
		session.run("multicast 258 F00D");
		await(session.standInLog::toString, "downlink " + DEVICE + " endpoint 1 data BEEF");
		await(session.standInLog::toString, "multicast downlink 0201 endpoint 0 data F00D");
	}

	@Test
	void channelIsSetAndReadBack() {
		session.expect("channel 9000", "Set Base Frequency: Done");
		session.run("clear");
		session.expect("channel", "Frequency: 9000");
		await(() -> session.run("devices"), "channel 9000,");
	}

	@Test
	void blacklistIsChangedAndReadBack() {
		session.expect("blacklist set 4100 4200 4300", "Set Blacklisted Channels: Done");
		session.expect("blacklist add 4400", "Blacklist Channel: Done");
		session.expect("blacklist remove 4200", "Remove Blacklisted Channel: Done");
		session.run("clear");
		session.expect("blacklist", "4100 4300 4400");
		await(() -> session.run("devices"), "blacklisted channels [4100, 4300, 4400]");
	}

	@Test
	void multicastGroupsAreChangedAndReadBack() {
		session.expect("groups set 7 " + DEVICE, "Set Multicast Groups: Done");
		session.expect("groups add 7 " + OTHER, "Add Devices to Multicast Group: Done");
		session.expect("groups remove 7 " + DEVICE, "Remove Devices from Multicast Group: Done");
		session.run("clear");
		session.expect("groups", "Read Multicast Groups: Done");
		// After set, add and remove, only OTHER is left in group 7; the trailing newline rules out
		// a second member on that line.
		await(() -> session.run("devices"), "multicast group 7: " + OTHER + "\n");
	}

	@Test
	void fpgaFieldIsSetAndReadBack() {
		session.expect("fpga 1 RX_GAIN 40", "FPGA Set Register: Done");
		session.run("clear");
		session.expect("fpga", "register 1 RX_GAIN = 40\n");
	}

	@Test
	void sibIsSetAndReadBack() {
		session.expect("sib 1 2 6 8 100 5 10 200 300", "Set SIB 0 and 1: Done");
		session.expect("sib", "frame_duration 1, ns 2, even_ra_mcs 6, odd_ra_mcs 8\n"
				+ "hop_first_ch 100, hop_ch_spacing 5, hop_ch_nb 10, ncell_ch [200, 300]");
	}

	@Test
	void sdrParameterIsSetAndKeptOnABadValue() {
		session.expect("sdr 2 55", "Set SDR Parameter TX_GAIN: Done");
		assertTrue(session.run("sdr 2 x").startsWith("usage: sdr"));
		assertTrue(session.run("sdr").contains("2 TX_GAIN = 55\n"));
	}

	@Test
	void bsParameterIsSetAndReadBack() {
		session.expect("param 1 120", "SET Keep alive (s): Done");
		session.run("clear");
		session.expect("param 1", "GET Keep alive (s): Done");
		await(() -> session.run("param"), "\"Keep alive (s)\" = 120 ");
	}

	@Test
	void atCommandIsAnswered() {
		session.expect("at AT+VER", "AT Command: Done\nAT+VER OK");
	}

	@Test
	void scheduleTransferIsSetAndReadBack() throws IOException {
		session.expect("schedule " + DEVICE + " 8 4", "Set Schedule Transfer: Done");
		session.run("clear");
		// The clear emptied the device list, so an uplink registers the device again before its
		// schedule is read back.
		session.standIn.uplink(HexFormat.of().parseHex(DEVICE), new byte[] { 1 }, 0);
		await(() -> session.run("devices"), "device " + DEVICE);
		session.expect("schedule " + DEVICE, "Set interval = 8, window = 4");
		await(() -> session.run("devices"), "schedule transfer interval 8 window 4");
	}

	@Test
	void runModeIsSetAndReadBack() {
		session.expect("runmode 2 1", "SET Run Mode : Done");
		session.run("clear");
		session.expect("runmode", "GET Run Mode : Done");
		await(() -> session.run("devices"), "run mode 2\n");
	}

	@Test
	void testModesAreRead() {
		session.expect("testmodes", "Receiver Sensitivity, run mode 3, sub-mode 0");
	}

	@Test
	void consoleRefusesWhatItCannotSend() {
		session.run("clear");
		// Each input here differs from one accepted elsewhere in the class only in a value: 7000
		// against 9000, window 8 over interval 4 against 4 over 8, register 2 VERSION, gain 256
		// against 40, and a non-ASCII AT character.
		assertTrue(session.run("channel 7000").startsWith("refused"));
		assertTrue(session.run("schedule " + DEVICE + " 4 8").startsWith("refused"));
		assertTrue(session.run("fpga 2 VERSION 1").startsWith("refused"));
		assertTrue(session.run("fpga 1 RX_GAIN 256").startsWith("refused"));
		assertTrue(session.run("param 0 31").startsWith("refused"));
		assertTrue(session.run("sib 4 0 0 0").startsWith("refused"));
		assertTrue(session.run("at AT\u00e9").startsWith("refused"));
		assertTrue(session.run("downlink 0102 BEEF").startsWith("usage: downlink"));
		assertTrue(session.run("connect").startsWith("usage: connect"));
		assertTrue(session.run("bogus").startsWith("unknown command"));
		// Clear reset the message counts, so zero commands shows that none of the refused lines
		// reached the base station.
		assertTrue(session.run("messages").contains(" 0 commands"));
	}
}
