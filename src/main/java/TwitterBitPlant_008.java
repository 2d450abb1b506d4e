import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Textfield;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.serial.Serial;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterBitPlant_008 extends PApplet {

	// Controls
	ControlP5 cp5;
	// Serial Port
	Serial arduinoPort;
	int comPortSelected = 0;
	DropdownList deviceList;

	// Twitter
	ConfigurationBuilder cb;
	Query query;
	Twitter twitter;
	ArrayList<UserCustom> twittersList;
	Timer time;
	int numberSearch = 1;
	String oneTweet = "";
	String currentTweet = "";
	int dimmNewTweet = 0;
	int lastTweet = 0;

	// TEXT / FONTS
	PFont font;
	int fontSize = 14;
	PImage logo, setupIcon;

	// COMMON VARIABLES
	String screenName;
	String version = "1.0";
	int modus = 0; // 0 Hauptmenu, 2 Setup
	int testModus = 0;
	int testModusOnce = 0;
	int wiringModus = 0;
	int wiringModus1 = 0;

	// SETUP VARIABLES
	String ConsumerKey = "";
	String ConsumerSecret = "";
	String AccessToken = "";
	String AccessTokenSecret = "";
	String list[] = new String[8];

	// STRG + V Variables
	int cKey = 0;

	/* SETUP */
	public void setup() {
		size(200, 125);
		frame.setResizable(true);
		background(0);
		smooth(4);
		font = createFont("ArialUnicodeMS-14.vlw", fontSize, true);
		textFont(font, fontSize);
		logo = loadImage("TweetingBitPlant-Logo-blau.png");
		setupIcon = loadImage("setup.png");
		// 70000 ms gives one timeline request every 70 seconds.
		time = new Timer(70000); // timer
		// loadData has to run before findSerialPort and before the Twitter configuration, so that
		// the saved port index and keys are the ones used.
		loadData();
		findSerialPort();

		cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(ConsumerKey);
		cb.setOAuthConsumerSecret(ConsumerSecret);
		cb.setOAuthAccessToken(AccessToken);
		cb.setOAuthAccessTokenSecret(AccessTokenSecret);
		twitter = new TwitterFactory(cb.build()).getInstance();

		twittersList = queryTwitter(numberSearch);
		// A non-null screenName means verifyCredentials succeeded with the saved keys, so the
		// setup menu is skipped.
		if (screenName != null) {
			modus = 4;
		}

		cp5 = new ControlP5(this);
		deviceList = cp5.addDropdownList("myDeviceList").setPosition(210, 120);
		deviceList.setSize(180, 200);
		customize(deviceList);
	}

	/* DRAW */
	public void draw() {

		// CHANGE WINDOW SIZE
		if (modus == 1) {
			// Moving straight to 2 means the form fields are added once, not on every frame.
			modus = 2;
			loadData();
			frame.setSize(400, 550);
			cp5 = new ControlP5(this);
			// Setup Felder
			cp5.addTextfield("fConsumerKey").setPosition(10, 290).setSize(380, 14)
					.setFont(10).setFocus(true).setColor(color(255))
					.setColorBackground(230).setColorCaptionLabel(10)
					.setText(ConsumerKey).setLabel("Consumer Key");
			cp5.addTextfield("fConsumerSecret").setPosition(10, 340)
					.setSize(380, 14).setColor(color(255))
					.setColorBackground(230).setColorCaptionLabel(10)
					.setText(ConsumerSecret).setLabel("Consumer Secret");
			cp5.addTextfield("fAccessToken").setPosition(10, 390).setSize(380,
					14).setColor(color(255)).setColorBackground(230)
					.setColorCaptionLabel(10).setText(AccessToken)
					.setLabel("Access Token");
			cp5.addTextfield("fAccessTokenSecret").setPosition(10, 440)
					.setSize(380, 14).setColor(color(255))
					.setColorBackground(230).setColorCaptionLabel(10)
					.setText(AccessTokenSecret).setLabel("Access Token Secret");
			// Setup Buttons
			cp5.addButton("impConsumerKey").setPosition(290, 308).setSize(100,
					15).setLabel("Paste from clipboard");
			cp5.addButton("impConsumerSecret").setPosition(290, 358)
					.setSize(100, 15).setLabel("Paste from clipboard");
			cp5.addButton("impAccessToken").setPosition(290, 408).setSize(100,
					15).setLabel("Paste from clipboard");
			cp5.addButton("impAccessTokenSecret").setPosition(290, 458)
					.setSize(100, 15).setLabel("Paste from clipboard");
		}
		// Saving writes eight lines in the exact order loadData reads them back: the four keys,
		// then testModus, wiringModus, wiringModus1 and comPortSelected.
		if (modus == 3) {
			ConsumerKey = cp5.get(Textfield.class, "fConsumerKey").getText();
			list[0] = ConsumerKey;
			ConsumerSecret = cp5.get(Textfield.class, "fConsumerSecret")
					.getText();
			list[1] = ConsumerSecret;
			AccessToken = cp5.get(Textfield.class, "fAccessToken").getText();
			list[2] = AccessToken;
			AccessTokenSecret = cp5
					.get(Textfield.class, "fAccessTokenSecret").getText();
			list[3] = AccessTokenSecret;
			list[4] = str(testModus);
			list[5] = str(wiringModus);
			list[6] = str(wiringModus1);
			list[7] = str(comPortSelected);
			saveStrings("TweetingBitPlantSetupData.txt", list);
			modus = 4;
			frame.setSize(200, 150);
		}

		if (modus == 5) {
			modus = 6;
		}
		if (modus == 7) {
			modus = 4;
		}
		if (modus == 8) {
			modus = 9;
		}

		// Background White
		background(255, 255, 255);
		// Logo
		noTint();
		image(logo, 10, 30);
		// SetupBtn Hover
		if (mouseX > 170 && mouseY > 95 && mouseX < 200 && mouseY < 125) {
			noTint();
		} else {
			tint(255, 125);
		}
		image(setupIcon, 170, 95, 25, 25);
		// Version Hover
		if (mouseX > 10 && mouseX < 10 + textWidth("Version " + version)
				&& mouseY > 110 && mouseY < 125) {
			fill(130);
		} else {
			fill(200);
		}
		textAlign(LEFT);
		textSize(10);
		text("Version " + version, 10, 120);

		mainButton();

		if (modus == 2) {
			setupForm();
		} // draw Setup form
		if (testModus == 0) {
			drawTwitters(twittersList);
			// Only a changed tweet goes to the serial port. It is sent as the text followed by
			// byte 10 as terminator, and every command byte elsewhere uses the same terminator.
			if (currentTweet.equals(oneTweet) == false) {
				currentTweet = oneTweet;
				dimmNewTweet = 0;
				arduinoPort.write(oneTweet);
				arduinoPort.write(10);
			}
			// The fill runs from black to white over 255 frames on the white background, so a new
			// tweet fades out. At Processing's default 60 frames per second that takes about 4.3
			// seconds.
			dimmNewTweet += 1; // dimm counter from 0 to 255
			if (dimmNewTweet > 255) {
				dimmNewTweet = 255;
			} // end at 255
			fill(dimmNewTweet);
			textSize(9);
			textAlign(LEFT);
			text(oneTweet, 10, 10);
		}

		else {
			// random(1000) truncates to 0..999, so the test tweet is resent about once per 1000
			// frames, roughly every 17 seconds at 60 fps.
			int rand = parseInt(random(1000));
			if (rand == 1) {
				testModusOnce = 0;
			} // just once
			if (testModusOnce == 0) {
				arduinoPort
						.write("This is a test tweet to the TweetingBitPlant #test #tweet @demouser");
				arduinoPort.write(10);
				testModusOnce = 1;
			}
		}

		// isDone reports the previous frame's update, so the refetch happens one frame after the
		// interval ends. start is never called first, so the first interval counts from program
		// start. While paused (modus 6) nothing is fetched, so nothing new is sent until START.
		if (time.isDone() && modus != 6) {
			twittersList = queryTwitter(numberSearch);
			time.reset();
		}
		time.update();

	} // end void draw

	/* MOUSE PRESSED */
	public void mousePressed() {
		// Main Button
		if (mouseX > 55 && mouseX < 145 && mouseY > 70 && mouseY < 100) {
			if (testModus == 0) {
				// Clicks only ever set odd modus values, and draw turns each into an even display
				// state on its next frame. 1 builds the setup form and becomes 2, 3 saves and
				// becomes 4, 5 becomes 6, and 7 returns to 4.
				if (modus == 0) {
					modus = 1;
				}
				if (modus == 2) {
					modus = 3;
				}
				if (modus == 4) {
					modus = 5;
				}
				if (modus == 6) {
					modus = 7;
				}
			} else {
				testModusOnce = 0;
			}
		}
		if (mouseX > 10 && mouseX < 10 + textWidth("Version " + version)
				&& mouseY > 110 && mouseY < 125) {
			link("http://www.maker-site.example/tweetingbitplant");
		} // visit project page
		if (mouseX > 170 && mouseY > 95 && mouseX < 200 && mouseY < 125) {
			if (modus == 0 || modus == 4 || modus == 6) {
				modus = 1;
			}
			if (modus == 2) {
				modus = 3;
			}
		} // buton Setup
		// These boxes sit right of x 200, outside the 200-wide main window, and match the
		// checkboxes drawn in setupForm.
		if (mouseX > 210 && mouseX < 224 && mouseY > 15 && mouseY < 29) {
			if (testModus == 0) {
				testModus = 1;
			} else {
				testModus = 0;
			}
		} // Test Modus
		if (mouseX > 210 && mouseX < 224 && mouseY > 45 && mouseY < 59) {
			if (wiringModus == 0) {
				wiringModus = 1;
				arduinoPort.write(16);
				arduinoPort.write(10);
				println("Wiring + - sende 16");
			} else {
				wiringModus = 0;
				println("Wiring + - sende 27");
				arduinoPort.write(27);
				arduinoPort.write(10);
			}
		} // Wiring Modus +-
		if (mouseX > 210 && mouseX < 224 && mouseY > 75 && mouseY < 89) {
			if (wiringModus1 == 0) {
				wiringModus1 = 1;
				arduinoPort.write(30);
				arduinoPort.write(10);
			} else {
				wiringModus1 = 0;
				arduinoPort.write(31);
				arduinoPort.write(10);
			}
		} // Wiring Modus Piezo <-> LED

		if (mouseX > 10
				&& mouseX < textWidth("1. Install the USB-driver - LINK") + 5
				&& mouseY > 140 && mouseY < 152) {
			link("http://tbp-blog.example/2015/05/usb-treiber.html");
		} // Install links
		if (mouseX > 10
				&& mouseX < textWidth("4. Go to: https://apps.twitter.com/app/new") + 5
				&& mouseY > 182 && mouseY < 194) {
			link("https://apps.twitter.com/app/new");
		}
		if (mouseX > 10 && mouseX < 100 && mouseY > 490 && mouseY < 520) {
			// Cleared first so that a failed connection shows "No Connection!" rather than the
			// previous account.
			screenName = null;
			ConsumerKey = cp5.get(Textfield.class, "fConsumerKey").getText();
			ConsumerSecret = cp5.get(Textfield.class, "fConsumerSecret")
					.getText();
			AccessToken = cp5.get(Textfield.class, "fAccessToken").getText();
			AccessTokenSecret = cp5.get(Textfield.class, "fAccessTokenSecret")
					.getText();
			cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(ConsumerKey);
			cb.setOAuthConsumerSecret(ConsumerSecret);
			cb.setOAuthAccessToken(AccessToken);
			cb.setOAuthAccessTokenSecret(AccessTokenSecret);
			twitter = new TwitterFactory(cb.build()).getInstance();
			twittersList = queryTwitter(numberSearch);
		}
	} // end of mousePressed

	/* SETUP FORM */
	public void setupForm() {
		stroke(150);
		line(0, 125, 400, 125); // Button Box H
		line(200, 0, 200, 125); // Button Box V
		noFill();
		stroke(150);
		rect(210, 15, 14, 14); // Test Modus Button
		if (testModus == 1) { // Test Modus Cross
			line(210, 15, 224, 29);
			line(210, 29, 224, 15);
		}
		textAlign(LEFT);
		text("Test / Random Modus", 230, 28);
		noFill();
		stroke(150);
		rect(210, 45, 14, 14); // Wiring +- Button
		if (wiringModus == 1) { // Wiring +- Cross
			line(210, 45, 224, 59);
			line(210, 59, 224, 45);
		}
		textAlign(LEFT);
		text("Invert Wiring (+ -)", 230, 58);
		noFill();
		stroke(150);
		rect(210, 75, 14, 14); // LED XOR PIEZO
		if (wiringModus1 == 1) { // Wiring Piezo X LED
			line(210, 75, 224, 89);
			line(210, 89, 224, 75);
		}
		textAlign(LEFT);
		text("Led <--> Piezo", 230, 88);

		// Help Text
		textSize(11);
		text("1. Install the USB-driver - LINK", 10, 150);
		text("2. Make sure you are signed in to your twitter account", 10, 164);
		text("3. Make sure your mobile phone is registered in your twitter account",
				10, 178);
		text("4. Go to: https://apps.twitter.com/app/new", 10, 192);
		text("5. Name: TweetingBitPlant, Description: Twitter-Notifier", 10, 206);
		text("6. Website: http://www.maker-site.example/tbp, Callback URL -leave blank-",
				10, 220);
		text("7. Agree to the developer agreement and creat your Twitter application",
				10, 234);
		text("8. Click on -manage keys and access tokens-", 10, 248);
		text("9. Click on -create my access token-", 10, 262);
		text("10. Copy the four keys to the form below and press the connect button",
				10, 276);
		noStroke();
		fill(204, 214, 221, 60);
		if (mouseX > 10
				&& mouseX < textWidth("1. Install the USB-driver - LINK") + 5
				&& mouseY > 140 && mouseY < 152) {
			rect(10, 140, textWidth("1. Install the USB-driver - LINK") + 5,
					12);
		}
		if (mouseX > 10
				&& mouseX < textWidth("4. Go to: https://apps.twitter.com/app/new") + 5
				&& mouseY > 182 && mouseY < 194) {
			rect(10, 182,
					textWidth("4. Go to: https://apps.twitter.com/app/new") + 5,
					12);
		}
		if (mouseX > 10 && mouseX < 100 && mouseY > 490 && mouseY < 520) {
			fill(204, 214, 221, 60);
		} else {
			fill(204, 214, 221, 30);
		}
		stroke(204, 214, 221);
		rect(10, 490, 90, 30, 4); // Connect Button
		fill(0);
		noStroke();
		textFont(font, 14);
		textAlign(LEFT);
		text("CONNECT", 20, 512);
		textAlign(LEFT);
		if (screenName == null) {
			text("No Connection!", 120, 512);
		} else {
			text("Connected with: " + screenName, 120, 512);
		}
	} // end of setupForm

	/* MAIN BUTTON */
	public void mainButton() {
		if (mouseX > 55 && mouseX < 145 && mouseY > 70 && mouseY < 100) {
			fill(204, 214, 221, 60);
		} else {
			fill(204, 214, 221, 30);
		}
		stroke(204, 214, 221);
		rect(55, 70, 90, 30, 4); // Main Button
		fill(0);
		noStroke();
		textFont(font, 14);
		// Labels are centred on x 100, the middle of the button spanning 55 to 145.
		textAlign(CENTER);
		if (testModus == 1) {
			text("TEST", 100, 90);
		} else {
			if (modus == 0) {
				text("SETUP", 100, 90);
			}
			if (modus == 2) {
				text("SAVE", 100, 90);
			}
			if (modus == 4) {
				text("PAUSE", 100, 90);
			}
			if (modus == 6) {
				text("START", 100, 90);
			}
		}
	} // end of Main Button

	public void drawTwitters(ArrayList<UserCustom> userList) {
		int i = 0;
		for (UserCustom c : userList) {
			// Rows are four font sizes apart: with fontSize 14 the second row sits at y 126.
			c.draw(30, 70 + i * fontSize * 4);
			i++;
		}
	}

	/**
	 * ControlP5 calls controlEvent for every control. Dropdown selections arrive as group events,
	 * so they are told apart with isGroup.
	 */
	public void controlEvent(ControlEvent theEvent) {
		// DropdownList is of type ControlGroup.
		// A controlEvent will be triggered from inside the ControlGroup class.
		// therefore you need to check the originator of the Event with
		// if (theEvent.isGroup())
		// to avoid an error message from controlP5.

		if (theEvent.isGroup()) {
			// check if the Event was triggered from a ControlGroup
			// The group value is the index passed to addItem in customize, which is also the
			// position in Serial.list().
			comPortSelected = (int) theEvent.getGroup().getValue();
			println("COM PORT Selected: " + comPortSelected);
			// The open port is stopped before reopening so the device can be claimed again at 9600
			// baud.
			arduinoPort.stop();
			arduinoPort = new Serial(this, Serial.list()[comPortSelected], 9600);
		} else if (theEvent.isController()) {
			println("event from controller : " + theEvent.getController().getValue() + " from "
							+ theEvent.getController());
		}
	}

	public void customize(DropdownList ddl) {
		ddl.setBackgroundColor(color(190));
		ddl.setItemHeight(20);
		ddl.setBarHeight(15);
		ddl.captionLabel().set("COM Port (USB to Serial)");
		ddl.captionLabel().style().marginTop = 3;
		ddl.captionLabel().style().marginLeft = 3;
		ddl.valueLabel().style().marginTop = 3;
		for (int i = 0; i < Serial.list().length; i++) {
			ddl.addItem(Serial.list()[i], i);
		}
		ddl.setColorBackground(color(60));
		ddl.setColorActive(color(255, 128));
	}

	/**
	 * A polled timer: isDone changes only when update runs, and in between it keeps the last
	 * computed value.
	 */
	class Timer {
		int savedTime; // When Timer started
		int totalTime; // How long Timer should last
		int tempTime; // Temporary current Time in Loop
		float msTime; // Elapsed time in seconds
		boolean end;

		Timer(int tempTotalTime) {
			totalTime = tempTotalTime;
		}

		// Starting the timer
		public void start() {
			savedTime = millis(); // When the Timer started
		}

		public float getCurrentTime() {
			msTime = tempTime / 1000.0f;
			return msTime;
		}

		// reset a timer
		public void reset() {
			tempTime = 0;
			start();
		}

		public boolean isDone() {
			return end;
		}

		// The function to see how much time has passed
		public void update() {
			tempTime = millis() - savedTime; // Time that has passed since
												// starting
			if (tempTime > totalTime) {
				end = true;
			} else {
				end = false;
			}
		}
	}

	// Class to store Tweets and draw it in correct colors
	class UserCustom {
		String usr;
		String msg;
		float usrLength;
		float msgLength;
		int usrColor;
		int msgColor;
		int fontSize;
		float posx, posy;

		/**
		 * The widths are measured with whatever font and size are current when the object is
		 * built.
		 */
		UserCustom(String tempUsr, String tempMsg, int tempFontSize) {
			usr = tempUsr;
			msg = tempMsg;
			fontSize = tempFontSize;
			usrLength = textWidth(tempUsr);
			msgLength = textWidth(tempMsg);
			usrColor = color(50, 50, 255);
			msgColor = color(60);
		}

		public void setPos(float tPosx, float tPosy) {
			posx = tPosx;
			posy = tPosy;
		}

		public void setUserColor(int tempUserCol) {
			usrColor = tempUserCol;
		}

		public void setMsgColor(int tempmsgColor) {
			msgColor = tempmsgColor;
		}

		public void draw(float _x, float _y) {
			fill(usrColor);
			fill(msgColor);
		}
	}

	/* QUERY TWITTER */
	public ArrayList<UserCustom> queryTwitter(int numberSearch) {
		ArrayList<UserCustom> twittersList = new ArrayList<UserCustom>();

		// gets Tweets from your timeline
		try {
			println("10 Twitter timeline");
			// getting my own user data, so can display my name
			User user = twitter.verifyCredentials();
			// screenName is set only after verifyCredentials returns. After an exception it keeps
			// its earlier value.
			screenName = "@" + user.getScreenName();
			// fetch the latest 10 tweets
			Paging paging = new Paging(1, 10);
			List<Status> listResponses = twitter
					.getHomeTimeline(paging);
			lastTweet = 0;
			for (Status response1 : listResponses) {
				String user1 = "@" + response1.getUser().getName();
				String msg1 = response1.getText();

				// The first status returned becomes oneTweet. With an empty timeline or a failed
				// request, oneTweet keeps its previous text and nothing new is sent.
				if (lastTweet == 0) {
					oneTweet = response1.getText();
					lastTweet = 1;
				}

				twittersList.add(new UserCustom(user1, msg1, fontSize));
			}
		}

		// if the get request fails
		catch (TwitterException te) {
			println("Couldn't connect: " + te);
		}
		return twittersList;
	}

	/**
	 * ControlP5 calls a public method named like a button when that button is clicked, so these
	 * four names must match the addButton names.
	 */
	public void impConsumerKey() {
		ConsumerKey = "";
		ConsumerKey = GClip.paste();
		cp5.get(Textfield.class, "fConsumerKey").setText(ConsumerKey);
	}

	public void impConsumerSecret() {
		ConsumerSecret = "";
		ConsumerSecret = GClip.paste();
		cp5.get(Textfield.class, "fConsumerSecret").setText(ConsumerSecret);
	}

	public void impAccessToken() {
		AccessToken = "";
		AccessToken = GClip.paste();
		cp5.get(Textfield.class, "fAccessToken").setText(AccessToken);
	}

	public void impAccessTokenSecret() {
		AccessTokenSecret = "";
		AccessTokenSecret = GClip.paste();
		cp5.get(Textfield.class, "fAccessTokenSecret").setText(
				AccessTokenSecret);
	}

	/* LOAD DATA */
	public void loadData() {
		// A missing file leaves every field at its default. A file with fewer than eight lines
		// throws at the first absent index. Processing's parseInt turns a non-numeric line into 0.
		String[] list = loadStrings("TweetingBitPlantSetupData.txt");
		if (list != null) {
			ConsumerKey = list[0];
			ConsumerSecret = list[1];
			AccessToken = list[2];
			AccessTokenSecret = list[3];
			testModus = parseInt(list[4]);
			wiringModus = parseInt(list[5]);
			wiringModus1 = parseInt(list[6]);
			comPortSelected = parseInt(list[7]);
		}
	}

	/* FIND SERIAL PORT */
	public void findSerialPort() {
		println(Serial.list());
		println(" -- ");
		// comPortSelected must be a valid index into Serial.list(). With no ports, or a saved
		// index beyond the current list, this throws.
		println("Selected: " + Serial.list()[comPortSelected]);

		// ARDUINO SERIAL
		arduinoPort = new Serial(this, Serial.list()[comPortSelected], 9600);
	}

	public void keyPressed() {
		// cKey is 1 while Control, Alt or Meta is held, and keyReleased clears it. The text fields
		// exist only once the setup form is built, so pasting is for the form (modus 2).
		if (key == CODED && (keyCode == KeyEvent.VK_META || keyCode == CONTROL || keyCode == ALT)) {
			cKey = 1;
		} // STRG, META or ALT KEY
		if (cKey == 1 && key == 'v' && modus == 2) { // STRG+V -> Paste from clipboard
			if (cp5.get(Textfield.class, "fConsumerKey").isFocus()) {
				impConsumerKey();
			}
			if (cp5.get(Textfield.class, "fConsumerSecret").isFocus()) {
				impConsumerSecret();
			}
			if (cp5.get(Textfield.class, "fAccessToken").isFocus()) {
				impAccessToken();
			}
			if (cp5.get(Textfield.class, "fAccessTokenSecret").isFocus()) {
				impAccessTokenSecret();
			}
		}
	}

	public void keyReleased() {
		if (key == CODED && (keyCode == KeyEvent.VK_META || keyCode == CONTROL || keyCode == ALT)) {
			cKey = 0;
		} // STRG, META or ALT KEY released
	}

	public static void main(String[] args) {
		String[] appletArgs = { "TwitterBitPlant_008" };
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
