/*
 * In-play screen whose update applies the pending entity changes, then repaints and waits for the
 * paint, which fills the screen black.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends LoadingScreen
{
	/** the level played, from 0 */
	public static int levelNumber;

	public void update()
	{
		flushEntities();
		game.repaint();
		game.serviceRepaints();
	}
	
	public void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
	}
}
