import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen: the title image and a bar of the Loader's stages. Once the Loader reports
 * ready, it shows the main menu by itself.
 */
public class splashscreen extends Effects.FullScreen {

	private static final int STAGES = 4;

	// stages the Loader has finished
	private int stage;

	boolean LoadingReady = false;

	private Image title;
	private Timer timer;

	public splashscreen() {
		title = GameMidlet.getImage("uptitle");
		timer = new Timer();
		timer.schedule(new ReadyCheckTask(), 100, 100);
	}

	/**
	 * The Loader calls this after each stage: the bar moves on.
	 */
	static void progress() {
		splashscreen splash = GameMidlet.instance.splashS;
		if (splash != null) {
			splash.stage++;
			splash.repaint();
		}
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(206, 173, 115);
		g.fillRect(0, 0, w, h);
		if (title != null) {
			g.drawImage(title, w / 2, h / 3, Graphics.HCENTER | Graphics.VCENTER);
		}
		int barWidth = w * 2 / 3;
		int barX = (w - barWidth) / 2;
		int barY = h * 2 / 3;
		g.setColor(17, 17, 17);
		g.drawRect(barX, barY, barWidth, 8);
		g.fillRect(barX, barY, barWidth * Math.min(stage, STAGES) / STAGES, 8);
	}

	class ReadyCheckTask extends TimerTask {

		public void run() {
			repaint();
			if (LoadingReady) {
				timer.cancel();
				GameMidlet.instance.menuScreen.showMenu();
			}
		}
	}
}
