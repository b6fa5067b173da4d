import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Sound and vibration, with the player's choices and what the phone can do.
 */
public class Effects {

	// the player's choices
	static boolean sound;
	static boolean vibra;

	// what the phone can do, found by Init
	static boolean hasSound;
	static boolean hasVibra;

	/**
	 * Sound where MIDP 2.0's tone API is there, vibration where the display can vibrate.
	 */
	static void Init() {
		try {
			Class.forName("javax.microedition.media.Manager");
			hasSound = true;
		} catch (Throwable e) {
			hasSound = false;
		}
		try {
			hasVibra = Display.getDisplay(GameMidlet.instance).vibrate(0);
		} catch (Exception e) {
			hasVibra = false;
		}
	}

	/**
	 * A bomb goes off: a short low tone and a short vibration.
	 */
	static void playSound1() {
		if (sound && hasSound) {
			playTone(48, 150);
		}
		if (vibra && hasVibra) {
			try {
				Display.getDisplay(GameMidlet.instance).vibrate(200);
			} catch (Exception e) {}
		}
	}

	/**
	 * Something is picked up: a short high tone.
	 */
	static void playSound3() {
		if (sound && hasSound) {
			playTone(84, 100);
		}
	}

	private static void playTone(int note, int duration) {
		try {
			Manager.playTone(note, duration, 80);
		} catch (Throwable e) {}
	}

	/**
	 * A canvas that asks for the whole screen.
	 */
	abstract static class FullScreen extends Canvas {

		protected FullScreen() {
			setFullScreenMode(true);
		}
	}
}
