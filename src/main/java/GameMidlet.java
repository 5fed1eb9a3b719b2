/*
 * Starts the game: builds the canvas on this MIDlet's display, shows it, and runs its update loop
 * on a new thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public void startApp()
	{
		GameMain game = new GameMain(Display.getDisplay(this));
		game.display.setCurrent(game);
		new Thread(game).start();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}
}
