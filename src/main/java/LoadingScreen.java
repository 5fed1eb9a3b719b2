/*
 * Runs a two-phase startup screen. The LoadingScreen(int) constructor loads the first resource
 * pack, sprites, music and game state, then runs in transitioning mode. In that mode update()
 * counts frames, grows a circular wipe and switches to GameMain.nextScreen when one is requested,
 * while render() draws the brand, then the logo with a blinking prompt, then the wipe. When the
 * wipe passes twice the screen width, game.screen becomes a non-transitioning LoadingScreen. Its
 * update() loads animation frames, then starts a thread that records level progress and builds the
 * GameScreen. flushEntities() applies the queued static entity lists.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingScreen implements Runnable
{

	public static LoadingScreen instance;
	public Sprite logo;
	public Sprite brand;
	public int frame;
	public int brandFrames = 40;
	public int wipeSize;
	public int growSpeed = 4;
	public boolean promptVisible = true;
	public static GameMain game;
	public static EntityList allEntities = new EntityList();
	public static EntityList pendingAdd = new EntityList();
	public static EntityList pendingRemove = new EntityList();
	public static EntityList pendingCleanup = new EntityList();
	public static Sprite[] frames;
	/** 0: loads the animation frames, 1: starts building the game screen */
	public int step;
	public boolean transitioning;
	
//-----------------------------------------------------------------------------------------------

	public LoadingScreen()
	{
	}
	
	/**
	 * Sets the static instance so other code can reach the splash screen; any failure while
	 * loading is swallowed, so music still starts.
	 */
	public LoadingScreen(int x)
	{
	
		transitioning = true;
		instance = this;
		
		try
		{	
			GameMain.loadResource("/resource1.pak");
			Sprite.loadPlayers();
			logo = new Sprite("splash.png");
			brand = new Sprite("brand0.png");
			GameMain.init();
		} catch(Exception e) { 
		}
		
		Sprite.playMusic(0, true);
	}
	
	/**
	 * Builds the plain loading screen and paints it at once; relies on the static game already
	 * being set.
	 */
	public LoadingScreen(boolean x)
	{
		game.repaint();
		game.serviceRepaints();
	}
	
//-----------------------------------------------------------------------------------------------

	public void update()
	{
	
		if (transitioning)
		{
			// Switches only while no wipe is running and after the brand has shown for more than
			// brandFrames (40) frames; clearing screenRequest first means one switch per request.
			if (wipeSize == 0 && GameMain.screenRequest != 0 && frame > brandFrames)
			{
				GameMain.screenRequest = 0;
				game.display.setCurrent(GameMain.nextScreen);
			}
			
			// Once wipeSize is positive it grows by growSpeed each call, and growSpeed rises by
			// one on frames divisible by 6, so the wipe speeds up: with growSpeed 4, a size of 5
			// becomes 9.
			if (wipeSize > 0)
			{
				wipeSize += growSpeed; 
				if (frame % 6 == 0)
					growSpeed++;

				if (wipeSize > GameMain.screenWidth * 2)
				{
					instance = null;
					GameMain.hidden = false;
					game.screen = new LoadingScreen(true);
				}
			}
			frame++;

			// Toggling every third frame makes the prompt blink.
			if (frame % 3 == 0)
				promptVisible = !promptVisible;
				
			game.repaint();
			game.serviceRepaints();
			return;
		}
		
		// step 0: Begin loading
		
		if (step == 0 && frames == null)
		{
			try {
				GameMain.loadResource("/resource0.pak");
				frames = new Sprite[24];
				
				for(int i = 0; i < frames.length; i++)
					frames[i] = new Sprite("usjack_" + i + ".png", -1);
			} catch(Exception e) {
			}
		}
		else if (step == 1)
		{
			// Builds the game screen on a background thread so this screen keeps repainting while
			// it loads; later steps only advance the animation.
			new Thread(this).start();
		}
		
		step++;
		
		game.repaint();
		game.serviceRepaints();
	}
	
	public void run()
	{
		// Raises the stored level by exactly one when the level just played is beyond it, and
		// saves it before the game screen is created.
		if (GameScreen.levelNumber + 1 > GameMain.level)
		{
			GameMain.level++;
			GameMain.store.saveInt("level", GameMain.level, true);
		}
		game.screen = new GameScreen();
	}

//-----------------------------------------------------------------------------------------------

	public void render(Graphics g)
	{
		if(transitioning)
		{
			if(frame < brandFrames)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
				brand.draw(g, (GameMain.screenWidth - brand.width) >> 1, (GameMain.screenHeight - brand.height) >> 1);
			}
			else if(wipeSize > 10)
			{
				Sprite.setGraphicsColor(g, 0x22000000);
				// Shift binds looser than minus, so this is (screenWidth - wipeSize) >> 1,
				// centring a circle of diameter wipeSize: width 240, size 100 gives x 70.
				g.fillArc(GameMain.screenWidth - wipeSize >> 1, GameMain.screenHeight - wipeSize >> 1, wipeSize, wipeSize, 0, 360);
			}
			else
			{
				g.setColor(0x8C1F14);
				g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
				logo.draw(g, (GameMain.screenWidth - logo.width) >> 1, (GameMain.screenHeight - logo.height) >> 1);
				if(promptVisible)
				{
					int y = GameMain.screenHeight - GameMain.font.getHeight() - 2;
					int x = GameMain.screenWidth >> 1;
					g.setFont(GameMain.font);
					// Draws the prompt twice: first in black one pixel down and right, then in
					// white on top, giving a drop shadow.
					for(int i = 0; i < 2; i++)
					{
						g.setColor(0xffffff * i); // Loop i == 0: color = 0, i == 1: color = 0xffffff
						g.drawString(Strings.get(53), x + (1 - i), y + (1 - i), Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			return;
		}
		
		g.setColor(0);
		g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		
		g.setColor(0xffffff);
		g.setFont(GameMain.font);
		int y = (GameMain.screenHeight >> 1) + 2;
		g.drawString(Strings.get(3), GameMain.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
		
		if(step > 0 && frames != null)
		{
			// Cycles through Tables.sequences[4] by step, so with a 6-entry sequence step 8 shows
			// entry 2; placement uses frames[3]'s size, so every frame sits at the same spot 4
			// pixels above the text.
			frames[Tables.sequences[4][step % Tables.sequences[4].length]].draw(g, 
					(GameMain.screenWidth - frames[3].width >> 1),
					(y - 4 - frames[3].height));
		}
	}

//-----------------------------------------------------------------------------------------------

	public void flushEntities()
	{
		// Cleanup entries leave allEntities only, while removals also leave the world. Removals
		// run before additions, so an entity in both pendingRemove and pendingAdd ends up present.
		// Each list is cleared after use.
		for(int i = 0; i < pendingCleanup.size; i++)
		{
			Entity e = pendingCleanup.get(i);
			allEntities.remove(e);
		}
		pendingCleanup.clear();
		
		for(int i = 0; i < pendingRemove.size; i++)
		{
			Entity e = pendingRemove.get(i);
			allEntities.remove(e);
			GameMain.world.remove(e);
		}
		pendingRemove.clear();
		
		for(int i = 0; i < pendingAdd.size; i++)
		{
			Entity e = pendingAdd.get(i);
			allEntities.add(e);
			game.addEntity(e);
		}
		pendingAdd.clear();
	}
}
