package bratatix.wp.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HexFormat;
import java.util.function.Supplier;

import bratatix.wp.psconnection.auth.PSAuthClient;
import stubs.BaseStationStandIn;

/**
 * The program's console and a stand-in base station, both started in the test's own JVM.
 */
class Session implements AutoCloseable {

	static final String KEY = "2B7E151628AED2A6ABF7158809CF4F3C";
	static final byte[] BS_ID = { 0x12, 0x34 };

	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	final ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
	final BaseStationStandIn standIn;
	final MainViewController view;

	Session(String standInKey) throws IOException {
		// This is set before MainViewController is built. The program always uses KEY, while
		// standInKey may differ so that refusal can be tested.
		System.setProperty(PSAuthClient.PROPERTY_KEY, KEY);
		// Port 0 takes any free port. getPort returns the port actually bound, which serves both
		// TCP and discovery.
		standIn = new BaseStationStandIn(0, HexFormat.of().parseHex(standInKey), BS_ID, new PrintStream(standInLog, true));
		standIn.start();
		view = new MainViewController(new PrintStream(console, true));
	}

	/**
	 * Runs a command and returns what the console printed meanwhile.
	 */
	String run(String command) {
		// The reset means only output from this command onward is returned. Output that arrives
		// late lands in the next command's text.
		console.reset();
		view.execute(command);
		return console.toString();
	}

	/**
	 * Runs a command and waits until the console has printed the text.
	 */
	String expect(String command, String expected) {
		run(command);
		// Any text printed after the command counts, including text that arrives asynchronously.
		return await(console::toString, expected);
	}

	void connect() {
		run("connect 127.0.0.1 " + standIn.getPort());
		await(console::toString, "authenticated");
	}

	/**
	 * Reads the output until it holds the text, for at most 10 seconds, and returns it.
	 */
	static String await(Supplier<String> output, String expected) {
		long end = System.currentTimeMillis() + 10000;
		String text;
		while (!(text = output.get()).contains(expected)) {
			// The check fails with the last text seen once 10 seconds have passed. There is no
			// upper limit on how often output is polled before then.
			assertTrue(System.currentTimeMillis() < end, "no \"" + expected + "\" in:\n" + text);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return text;
	}

	@Override
	public void close() throws IOException {
		// The program is closed before the base station, so the base station does not see a
		// connection drop while the program is still running.
		view.close();
		standIn.close();
	}
}
