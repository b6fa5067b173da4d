/*
 * Keeps a table of ten scores in descending order, with a name for each, stored as one record
 * under the key "HighScores" through SingleItemDB. loadHighScores parses that record or falls back
 * to a table of zeros and "-" names. setHighScore inserts a score and saves the whole table at
 * once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores high scores
 */
public class HighScores {
	public static final int NUM_SCORES = 10;

   	private String[] names;

	private int[] scores = new int[NUM_SCORES];

	public static MenuScreen menuScreen;

	/**
	 * Missing or short input arrays fill the remaining slots with score 0 and name "-".
	 */
	private HighScores(int[] scoreValues, String[] nameValues) {
		names = new String[NUM_SCORES];
		for (int i = 0; i < NUM_SCORES; i++) {
			if (scoreValues != null && nameValues != null && i < scoreValues.length && i < nameValues.length) {
				scores[i] = scoreValues[i];
				names[i] = nameValues[i];
			} else {
				scores[i] = 0;
				names[i] = "-";
			}

		}
	}

	public String getName(int pos) {
		if (pos >= 0 && pos < NUM_SCORES) {
			return names[pos];
		} else {
			return "";
		}
	}

	public int getScore(int pos) {
		if (pos >= 0 && pos < NUM_SCORES) {
			return scores[pos];
		} else {
			return -1;
		}
	}

	/**
	 * The score must be strictly greater than the last entry, so a score equal to last place does
	 * not qualify; with default data, any positive score does.
	 */
	public boolean isHighScore(int score) {
		if (score > scores[NUM_SCORES - 1]) {
			return true;
		} else {
			return false;
		}
	}

	public static HighScores loadHighScores() {
		HighScores hsc;
		hsc = HighScores.parseHighScores(SingleItemDB.load("HighScores"));
		if (hsc == null) {
			hsc = new HighScores(null, null);
		}	
		return hsc;
	}

	private byte[] toBytes() {
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);

			for (int i = 0; i < NUM_SCORES; i++) {
				dos.writeInt(scores[i]);
			}
			for (int i = 0; i < NUM_SCORES; i++) {
				// Layout: ten ints, then ten names as two-byte chars, each ended by ';'. A ';'
				// inside a name is therefore written as ','.
				dos.writeChars(names[i].replace(';', ',') + ';');
			}
			dos.close();
			byte[] b = bas.toByteArray();
			bas.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Deletes only the stored record; an instance already loaded keeps its values until it is
	 * reloaded.
	 */
	public static void resetHighScores() {
		SingleItemDB.delete("HighScores");
	}

	public static boolean saveHighScores(HighScores hsc) {
		boolean done = true;
		byte[] bPack = hsc.toBytes();
		if (bPack == null) {
			done = false;			
		}
		else{
			done = SingleItemDB.save("HighScores", bPack);
		}		
		return done;
	}

	public boolean setHighScore(int score, String name) {
		int pos;
		if (isHighScore(score) == false) {
			return false;
		}

		// The position moves up past every entry less than or equal to the new score, so the new
		// score lands above equal scores. Example: with the table 50,40,40,0,... and score 40, pos
		// ends at 1; entries from 1 down shift one place and the last one drops off.
		pos = NUM_SCORES - 1;

		while (pos > 0 && (scores[pos - 1] <= score)) {
			pos--;
		}

		for (int i = NUM_SCORES - 1; i > pos; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[pos] = score;
		names[pos] = name;
		// The save result is ignored; true means only that the score was inserted in memory.
		saveHighScores(this);
		return true;
	}

	/**
	 * Reads the layout that toBytes writes. Any exception, such as a short or unreadable record,
	 * returns null so that loadHighScores uses defaults. Names longer than 10 chars are cut to 10,
	 * the same limit as the name entry field.
	 */
	private static HighScores parseHighScores(byte[] scoreBuffer) {
		try {
			ByteArrayInputStream bas = new ByteArrayInputStream(scoreBuffer);
			DataInputStream dis = new DataInputStream(bas);
			int[] scoreValues = new int[NUM_SCORES];
			String[] nameValues = new String[NUM_SCORES];
			StringBuffer name = new StringBuffer();
			char s;
			for (int i = 0; i < NUM_SCORES; i++) {
				scoreValues[i] = dis.readInt();
			}
			for (int i = 0; i < NUM_SCORES; i++) {
				name.delete(0, name.length());
				while ((s = dis.readChar()) != ';') {
					name.append(s);
				}
				nameValues[i] = name.toString();
				if (nameValues[i].length() > 10)
					nameValues[i] = nameValues[i].substring(0, 10);
			}
			dis.close();
			bas.close();
			return new HighScores(scoreValues, nameValues);
		} catch (Exception e) {
			return null;
		}
	}
}
