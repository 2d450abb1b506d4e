/*
 * Each test starts the sketch in its own temporary sketch folder, with or without a saved setup
 * file, then clicks and types at fixed window points through the sketch's event queue. It checks
 * the sketch's fields, the form's text fields and the bytes the Arduino log gained since that
 * start. Each posted event batch is followed by a wait for later frames, so draw() has handled the
 * events before anything is asserted. Tests that append to the shared timeline file keep its
 * earlier bytes, and stop() writes them back after disposing the sketch and its frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import controlP5.Textfield;
import processing.core.PApplet;
import processing.event.Event;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import processing.serial.Serial;

/**
 * Starts the sketch as its main does and drives it through Processing's event queue, under
 * stubs/with-stand-ins, which gives the Arduino log and the Twitter stand-in's data.
 */
class TwitterBitPlantTest {
	/**
	 * Path.of throws on a null string, so an unset variable fails the whole class before any test
	 * runs.
	 */
	static final Path DATA = Path.of(System.getenv("TWITTER_DATA"));
	static final Path LOG = Path.of(System.getenv("ARDUINO_LOG"));
	static final String TEST_TWEET = "This is a test tweet to the TweetingBitPlant #test #tweet @demouser\n";

	@TempDir
	Path dir;
	TwitterBitPlant_008 sketch;
	String[] account; // screen name, name and the four keys of the example account
	long logStart;
	byte[] timeline; // the stand-in's timeline before a test appended to it

	@BeforeEach
	void readAccount() throws Exception {
		// The first account line split on '|' gives screen name, name and the four keys at indices
		// 0 to 5, the order later tests index into.
		account = Files.readAllLines(DATA.resolve("twitter-accounts.txt")).get(0).split("\\|");
	}

	void start(String... saved) throws Exception {
		if (saved.length > 0) {
			// Without arguments no setup file is written, so the sketch starts from an empty
			// folder.
			Files.write(dir.resolve("TweetingBitPlantSetupData.txt"), List.of(saved));
		}
		// Recording the log's size here lets arduino() return only the bytes this sketch run sent.
		logStart = Files.size(LOG);
		sketch = new TwitterBitPlant_008();
		// The sketch path points the sketch at the temp folder, where it finds and writes its
		// setup file.
		PApplet.runSketch(new String[] { "--sketch-path=" + dir, "TwitterBitPlant_008" }, sketch);
		// Waiting past frame 2 ensures setup() has finished and draw() has run before a test acts.
		await(() -> sketch.frameCount > 2, true);
	}

	// A saved setup of the example account with the given testModus, wiringModus, wiringModus1, comPortSelected.
	void startSaved(String... options) throws Exception {
		// copyOfRange past the six account fields pads with null: indices 2..9 give the four keys
		// followed by four nulls, and the arraycopy then overwrites slots 4 to 7 with the options,
		// giving the eight lines of a saved setup.
		String[] saved = Arrays.copyOfRange(account, 2, 10);
		System.arraycopy(options, 0, saved, 4, 4);
		start(saved);
	}

	@AfterEach
	void stop() throws Exception {
		sketch.dispose();
		sketch.frame.dispose();
		// Only set when appendTweet ran, so untouched tests leave the timeline file alone.
		if (timeline != null) {
			Files.write(DATA.resolve("twitter-timeline.txt"), timeline);
		}
	}

	/**
	 * Polls for up to 10 seconds, then asserts once more so a timeout fails with the last value
	 * seen.
	 */
	static <T> void await(Supplier<T> actual, T expected) {
		for (long end = System.currentTimeMillis() + 10000; !expected.equals(actual.get())
				&& System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		assertEquals(expected, actual.get());
	}

	// Posts the events and waits until the frames after them have been drawn.
	void post(Event... events) {
		// The count is taken before posting, so waiting past three more frames leaves at least one
		// whole frame drawn after the events were queued.
		int frame = sketch.frameCount + 3;
		for (Event e : events) {
			sketch.postEvent(e);
		}
		await(() -> sketch.frameCount > frame, true);
	}

	void click(int x, int y) {
		// Only a press is posted, with a click count of 1; no release follows.
		post(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
	}

	void type(String text) {
		// One TYPE event per character, all posted in one batch.
		post(text.chars().mapToObj(c -> new KeyEvent(null, 0, KeyEvent.TYPE, 0, (char) c, 0)).toArray(Event[]::new));
	}

	String field(String name) {
		return sketch.cp5.get(Textfield.class, name).getText();
	}

	static String sent(Path log, long from) {
		try {
			byte[] bytes = Files.readAllBytes(log);
			// ISO-8859-1 turns each byte into exactly one char, so the byte offset works as a char
			// offset and control bytes survive unchanged.
			return new String(bytes, (int) from, bytes.length - (int) from, StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			// A read failure, such as a log not yet created, becomes text, so await keeps polling
			// instead of throwing.
			return e.toString();
		}
	}

	String arduino() {
		return sent(LOG, logStart);
	}

	// Appends a tweet to the stand-in's timeline and returns what the sketch sends for it.
	String appendTweet() throws Exception {
		Path file = DATA.resolve("twitter-timeline.txt");
		if (timeline == null) {
			// The original bytes are saved only on the first append, so several appends still
			// restore the file as it was before the test.
			timeline = Files.readAllBytes(file);
		}
		// nanoTime makes each appended text distinct from every earlier line.
		String text = "appended at " + System.nanoTime();
		Files.writeString(file, "Test Gardener|" + text + "\n", StandardOpenOption.APPEND);
		return text + "\n";
	}

	String newestTweet() throws Exception {
		List<String> lines = Files.readAllLines(DATA.resolve("twitter-timeline.txt"));
		// The last line is the newest; the limit of 2 keeps any '|' inside the tweet text.
		return lines.get(lines.size() - 1).split("\\|", 2)[1] + "\n";
	}

	static void clipboard(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	@Test
	void startsWithoutSavedSetupOnTheFirstPort() throws Exception {
		start();
		assertEquals(0, sketch.modus);
		assertEquals(0, sketch.testModus);
		assertEquals(Serial.list()[0], sketch.arduinoPort.port.getPortName());
		assertTrue(sketch.arduinoPort.port.isOpened());
		assertNull(sketch.screenName);
	}

	@Test
	void startsWithSavedSetupAndSkipsTheSetup() throws Exception {
		startSaved("0", "1", "1", "0");
		assertEquals(List.of(account[2], account[3], account[4], account[5]),
				List.of(sketch.ConsumerKey, sketch.ConsumerSecret, sketch.AccessToken, sketch.AccessTokenSecret));
		assertEquals(List.of(0, 1, 1, 0),
				List.of(sketch.testModus, sketch.wiringModus, sketch.wiringModus1, sketch.comPortSelected));
		assertEquals("@" + account[0], sketch.screenName);
		assertEquals(4, sketch.modus);
	}

	@Test
	void setupButtonBuildsTheFormWithTheSavedKeys() throws Exception {
		startSaved("0", "0", "0", "0");
		click(185, 110);
		assertEquals(2, sketch.modus);
		// Building the form resizes the window to 400 by 550.
		assertEquals(new Dimension(400, 550), sketch.frame.getSize());
		assertEquals(List.of(account[2], account[3], account[4], account[5]), List.of(field("fConsumerKey"),
				field("fConsumerSecret"), field("fAccessToken"), field("fAccessTokenSecret")));
	}

	@Test
	void pastesTheClipboardByButtonAndByControlV() throws Exception {
		// A CODED press carrying keyCode CONTROL, then a 'v' press with keyCode 86.
		KeyEvent[] controlV = { new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) PApplet.CODED, PApplet.CONTROL),
				new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'v', 86) };
		start();
		// Posted once before any text field exists, so the later steps run after the sketch has
		// already handled that case.
		post(controlV); // before the form exists
		click(100, 85);
		clipboard("pasted by button");
		click(340, 315);
		assertEquals("pasted by button", field("fConsumerKey"));
		// This point lies on the third field, fAccessToken, the same point the loop below reaches
		// for i = 2.
		click(200, 397);
		clipboard("pasted by keys");
		post(controlV);
		assertEquals("pasted by keys", field("fAccessToken"));
		// The earlier paste is unchanged, so the keys paste only into the focused field.
		assertEquals("pasted by button", field("fConsumerKey"));
	}

	@Test
	void connectsWithTheTypedKeysOnly() throws Exception {
		start();
		click(100, 85);
		for (int i = 0; i < 4; i++) {
			// Fields sit 50 pixels apart from y = 297, in the order of account[2] to account[5].
			click(200, 297 + 50 * i);
			type(account[2 + i]);
		}
		click(50, 505);
		assertEquals("@" + account[0], sketch.screenName);
		click(200, 397);
		type("x");
		click(50, 505);
		assertNull(sketch.screenName);
	}

	@Test
	void savesTheFormAndTheOptions() throws Exception {
		start();
		click(100, 85);
		// The form focuses its first field, fConsumerKey, when it is built, so the text lands
		// there without a click.
		type("typed key");
		click(217, 52);
		click(100, 85);
		assertEquals(4, sketch.modus);
		// Four key lines, then testModus, wiringModus, wiringModus1 and comPortSelected, the same
		// order startSaved fills; the click at y = 52 set wiringModus to 1.
		assertEquals(List.of("typed key", "", "", "", "0", "1", "0", "0"),
				Files.readAllLines(dir.resolve("TweetingBitPlantSetupData.txt")));
	}

	@Test
	void sendsTheNewestTweetOnceAndTheNextAfterTheRefresh() throws Exception {
		startSaved("0", "0", "0", "0");
		String newest = newestTweet();
		await(this::arduino, newest);
		String next = appendTweet();
		// A new Timer(200) replaces the sketch's timer, so the refresh that sends the appended
		// tweet can come within await's 10 seconds.
		sketch.time = sketch.new Timer(200);
		await(this::arduino, newest + next);
	}

	@Test
	void testModeSendsTheTestTweetAndTheMainButtonAgain() throws Exception {
		start();
		click(100, 85);
		click(217, 22);
		assertEquals(1, sketch.testModus);
		// startsWith is used because the test tweet may already have been sent more than once.
		await(() -> arduino().startsWith(TEST_TWEET), true);
		// Splitting with limit -1 gives one part more than the number of occurrences: a log
		// holding the tweet twice splits into three parts.
		int sent = arduino().split(TEST_TWEET, -1).length;
		click(100, 85);
		await(() -> arduino().split(TEST_TWEET, -1).length > sent, true);
		assertEquals(2, sketch.modus);
	}

	@Test
	void wiringBoxesSendTheirCommandBytes() throws Exception {
		start();
		click(100, 85);
		click(217, 52);
		click(217, 52);
		click(217, 82);
		click(217, 82);
		// Each of the four clicks sends one byte followed by a newline, in click order.
		await(this::arduino, "\u0010\n\u001b\n\u001e\n\u001f\n");
	}

	@Test
	void choosingAComPortReopensIt() throws Exception {
		Path log = dir.resolve("second.log");
		ProcessBuilder second = new ProcessBuilder(System.getProperty("basedir") + "/stubs/arduino.sh");
		second.environment().put("ARDUINO_PORT", "/dev/ttyACM1");
		second.environment().put("ARDUINO_LOG", log.toString());
		Process arduino = second.inheritIO().start();
		try {
			// The device must exist before the sketch starts and lists its ports.
			await(() -> Files.exists(Path.of("/dev/ttyACM1")), true);
			start();
			click(100, 85);
			// The first click opens the port list, and the second picks its second item, value 1.
			click(300, 112);
			click(300, 150);
			assertEquals(1, sketch.comPortSelected);
			assertEquals("/dev/ttyACM1", sketch.arduinoPort.port.getPortName());
			click(217, 52);
			// The second log is new, so it is read from offset 0.
			await(() -> sent(log, 0), "\u0010\n");
		} finally {
			arduino.destroy();
		}
	}

	@Test
	void mainButtonPausesAndStarts() throws Exception {
		startSaved("0", "0", "0", "0");
		String newest = newestTweet();
		await(this::arduino, newest);
		click(100, 85);
		assertEquals(6, sketch.modus);
		String next = appendTweet();
		sketch.time = sketch.new Timer(200);
		// Even with the short timer, a paused sketch must send nothing in this second.
		Thread.sleep(1000);
		assertEquals(newest, arduino());
		click(100, 85);
		assertEquals(4, sketch.modus);
		await(this::arduino, newest + next);
	}
}
