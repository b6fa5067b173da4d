/*
 * Draws a full-screen menu, text page or two-column table and moves through it by key. Body text
 * is held in lines: setText splits it at newlines and, except for tables, wraps it to the screen's
 * width less the margins. A menu keeps each label in items and its id in ids at the same index.
 * keyPressed moves the menu highlight round in a ring or scrolls a page one row, and it hands
 * control back to MenuScreen through callBack with the chosen id or through showMenu. paint draws
 * the title at the top, then only the body rows that fit between bodyTop and bodyBottom.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of MenuScreen's: a menu (type 1), a page of text (type 0) or the high-score table
 * (type 2, a name and a score on alternate lines of its text). The title image and the title sit
 * at the top, the body under them and the footer image at the bottom.
 */
public class ScrollableScreen extends Effects.FullScreen {

	static final int TYPE_TEXT = 0;
	static final int TYPE_MENU = 1;
	static final int TYPE_TABLE = 2;

	/**
	 * Key codes matched as they are in keyPressed; on a menu either one chooses the highlighted
	 * item, as 5 or fire does.
	 */
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;
	private static final int MARGIN = 4;

	private ScrollableScreen parent;
	private String title;
	private Image titleImage;
	private Image footerImage;
	private int type;

	private Font font;
	// menu items and their ids
	Vector items = new Vector();
	/**
	 * Holds each item's id at the same index as its label in items, so the two vectors must always
	 * grow together.
	 */
	private Vector ids = new Vector();
	// lines of the body
	Vector lines = new Vector();

	// the highlighted item of a menu
	int selected = 0;
	// the first row shown
	int scroll = 0;

	public ScrollableScreen(ScrollableScreen parent, String title, Image titleImage,
			Image footerImage, int type) {
		this.parent = parent;
		this.title = title;
		this.titleImage = titleImage;
		this.footerImage = footerImage;
		this.type = type;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public void addMenuItem(String text, int id) {
		items.addElement(text);
		ids.addElement(new Integer(id));
	}

	/**
	 * Relabels every item that carries this id; an id that matches nothing leaves the menu as it
	 * is.
	 */
	public void changeMenuItem(String text, int id) {
		for (int i = 0; i < ids.size(); i++) {
			if (((Integer) ids.elementAt(i)).intValue() == id) {
				items.setElementAt(text, i);
			}
		}
	}

	/**
	 * The body, broken at each '\n'. Text pages are also wrapped to the screen's width.
	 */
	public void setText(String text) {
		lines.removeAllElements();
		// Puts the new body at its top, so an old offset can't point past the new lines.
		scroll = 0;
		int start = 0;
		// Each pass takes the text up to the next '\n': "a\n\nb" gives "a", "" and "b". A text
		// ending in '\n' adds no empty last line, and an empty text adds no lines at all.
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (type == TYPE_TABLE) {
				lines.addElement(line);
			} else {
				addWrapped(line, getWidth() - 2 * MARGIN);
			}
			start = end + 1;
		}
	}

	/**
	 * Shortens a prefix one character at a time until it fits, then moves the cut back to the last
	 * space at or before it, if that space is past index 0. For "aaa bbb ccc", where only "aaa bbb
	 * c" fits, the cut moves back to the space, giving "aaa bbb" and leaving "ccc". The rest is
	 * trimmed, so no wrapped line starts with a space.
	 */
	private void addWrapped(String line, int width) {
		while (font.stringWidth(line) > width) {
			int cut = line.length() - 1;
			while (cut > 1 && font.stringWidth(line.substring(0, cut)) > width) {
				cut--;
			}
			int space = line.lastIndexOf(' ', cut);
			if (space > 0) {
				cut = space;
			}
			lines.addElement(line.substring(0, cut));
			line = line.substring(cut).trim();
		}
		lines.addElement(line);
	}

	/**
	 * With parent gone, keys other than up and down no longer lead back to the menu.
	 */
	public void destroy() {
		items.removeAllElements();
		ids.removeAllElements();
		lines.removeAllElements();
		titleImage = null;
		footerImage = null;
		parent = null;
	}

	/**
	 * Leaves one font row plus a margin for the title text, placed below the title image when
	 * there is one.
	 */
	private int bodyTop() {
		int top = font.getHeight() + MARGIN;
		if (titleImage != null) {
			top += titleImage.getHeight();
		}
		return top;
	}

	private int bodyBottom() {
		int bottom = getHeight();
		if (footerImage != null) {
			bottom -= footerImage.getHeight();
		}
		return bottom;
	}

	/**
	 * A table row holds a name and its score, so the count rounds up: 20 lines give 10 rows, and 3
	 * lines give 2, the last with no score.
	 */
	private int rowCount() {
		if (type == TYPE_MENU) {
			return items.size();
		} else if (type == TYPE_TABLE) {
			return (lines.size() + 1) / 2;
		}
		return lines.size();
	}

	private int visibleRows() {
		// Never below one, so paging and scrolling still work when the images take all the room.
		return Math.max(1, (bodyBottom() - bodyTop()) / font.getHeight());
	}

	protected void keyPressed(int keyCode) {
		int gameAction = 0;
		// getGameAction may throw IllegalArgumentException for a code the device doesn't know;
		// gameAction then stays 0, and only the raw key codes count.
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {}
		boolean up = keyCode == KEY_NUM2 || gameAction == UP;
		boolean down = keyCode == KEY_NUM8 || gameAction == DOWN;
		int rows = rowCount();

		if (type == TYPE_MENU) {
			// An empty menu ignores keys, which also keeps the modulo below from dividing by zero.
			if (rows == 0) {
				return;
			}
			if (up) {
				// Adding rows before the modulo keeps the result non-negative: with 6 items, up
				// from 0 gives 5.
				selected = (selected + rows - 1) % rows;
			} else if (down) {
				selected = (selected + 1) % rows;
			} else if (keyCode == KEY_NUM5 || gameAction == FIRE || keyCode == SOFT_LEFT
					|| keyCode == SOFT_RIGHT) {
				GameMidlet.instance.menuScreen.callBack(this,
						((Integer) ids.elementAt(selected)).intValue());
				// Skips the repaint, since callBack decides what is shown next.
				return;
			}
		} else if (up) {
			if (scroll > 0) {
				scroll--;
			}
		} else if (down) {
			// Stops once the last row reaches the bottom: 30 lines with 12 visible allow scroll up
			// to 18. A page that fits never scrolls.
			if (scroll < rows - visibleRows()) {
				scroll++;
			}
		} else if (parent != null) {
			GameMidlet.instance.menuScreen.showMenu();
			return;
		}
		repaint();
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(206, 173, 115);
		g.fillRect(0, 0, w, h);
		g.setFont(font);

		int y = 0;
		if (titleImage != null) {
			g.drawImage(titleImage, w / 2, 0, Graphics.HCENTER | Graphics.TOP);
			y = titleImage.getHeight();
		}
		g.setColor(17, 17, 17);
		g.drawString(title, w / 2, y + MARGIN / 2, Graphics.HCENTER | Graphics.TOP);
		if (footerImage != null) {
			g.drawImage(footerImage, w / 2, h, Graphics.HCENTER | Graphics.BOTTOM);
		}

		int top = bodyTop();
		int rowHeight = font.getHeight();
		int visible = visibleRows();
		int first = scroll;
		// Menus ignore scroll and page by the highlight instead: with 5 rows visible and item 7
		// selected, rows 3 to 7 are drawn.
		if (type == TYPE_MENU && selected >= visible) {
			first = selected - visible + 1;
		}
		// Keeps body rows off the title and the footer; the full clip is set again once the rows
		// are drawn.
		g.setClip(0, top, w, bodyBottom() - top);
		for (int row = first; row < rowCount() && row < first + visible; row++) {
			int rowY = top + (row - first) * rowHeight;
			if (type == TYPE_MENU) {
				if (row == selected) {
					g.setColor(120, 80, 40);
					g.fillRect(MARGIN, rowY, w - 2 * MARGIN, rowHeight);
					g.setColor(255, 255, 255);
				} else {
					g.setColor(17, 17, 17);
				}
				g.drawString((String) items.elementAt(row), w / 2, rowY,
						Graphics.HCENTER | Graphics.TOP);
			} else if (type == TYPE_TABLE) {
				// The name is at the even index, drawn left-aligned; its score is at the next
				// index, drawn right-aligned when it exists.
				g.drawString((String) lines.elementAt(2 * row), MARGIN, rowY,
						Graphics.LEFT | Graphics.TOP);
				if (2 * row + 1 < lines.size()) {
					g.drawString((String) lines.elementAt(2 * row + 1), w - MARGIN, rowY,
							Graphics.RIGHT | Graphics.TOP);
				}
			} else {
				g.drawString((String) lines.elementAt(row), MARGIN, rowY,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setClip(0, 0, w, h);
	}
}
