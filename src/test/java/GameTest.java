/*
 * Drives the real midlet in a headless emulator and checks the splash, the key that leads into the
 * game, screen requests, entity flushing and the hidden flag. startGame boots once and keeps the
 * canvas in a static, so every test, and the other test classes that call it, share one running
 * game and its static state. Each test first calls splash for a fresh LoadingScreen on the shown
 * canvas. It then polls with waitFor while the game's own thread advances that screen.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The game from its start, through the real GameMidlet started in this JVM by the emulator */
public class GameTest
{
	static GameMain game;

	@BeforeClass
	public static synchronized void startGame() throws Exception
	{
		// Later callers return at once. The method is synchronized, so callers arriving together
		// still boot only once.
		if(game != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
		waitFor(() -> LoadingScreen.game != null && LoadingScreen.game.screen != null);
		game = LoadingScreen.game;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 50 ms for up to 400 tries, about 20 seconds, then asserts. A condition that
		// never holds fails the test instead of hanging it.
		for(int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** Shows the game canvas with a new splash, as GameMain does at start, once the old players are closed */
	static LoadingScreen splash() throws Exception
	{
		// Stops the music and closes every player left from earlier tests before a new splash is
		// built.
		Sprite.stopMusic(0);
		for(int i = 0; i < Sprite.players.length; i++)
			Sprite.players[i].close();
		game.display.setCurrent(game);
		waitFor(() -> game.display.getCurrent() == game);
		// Replacing game.screen is enough, because the run loop and paint use the new screen from
		// the next tick.
		return game.screen = new LoadingScreen(0);
	}

	/** The screen's pixels, as the canvas would show them */
	static int[] render(LoadingScreen screen)
	{
		Image image = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
		screen.render(image.getGraphics());
		return pixels(image);
	}

	static int[] pixels(Image image)
	{
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for(int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}

	@Test
	public void startShowsTheBrandThenTheSplashWithTitleMusic() throws Exception
	{
		LoadingScreen splash = splash();
		// Index of the middle pixel in row-major order. For a 240 by 320 screen that is 160 * 240
		// + 120 = 38520.
		int centre = GameMain.screenHeight / 2 * GameMain.screenWidth + GameMain.screenWidth / 2;
		int[] shown = render(splash);
		assertEquals(0xffffff, shown[0]);
		assertEquals(0x808080, shown[centre]);
		assertSame(Sprite.players[0], Sprite.currentPlayer);
		assertEquals(Player.STARTED, Sprite.currentPlayer.getState());

		// Once the frame count passes brandFrames, the splash replaces the brand and both sampled
		// colours change.
		waitFor(() -> splash.frame > splash.brandFrames);
		shown = render(splash);
		assertEquals(0x8C1F14, shown[0]);
		assertEquals(0xE0C040, shown[centre]);
	}

	@Test
	public void keyOnThePromptLeadsThroughLoadingToTheGameAndSavesTheLevel() throws Exception
	{
		LoadingScreen splash = splash();
		game.keyPressed(Canvas.KEY_NUM5);
		// A key during the brand is ignored.
		assertEquals(0, splash.wipeSize);

		waitFor(() -> splash.frame > splash.brandFrames);
		game.keyPressed(Canvas.KEY_NUM5);
		assertTrue(splash.wipeSize > 0);
		// The wipe ends on the GameScreen, which the run loop then keeps updating.
		waitFor(() -> game.screen instanceof GameScreen);
		// the frames' tag -1 takes the last channel order, which turns their blue palette red
		assertEquals(0xFF2222, pixels(LoadingScreen.frames[23].image)[0]);
		// Reaching the game saved level 1.
		assertEquals(1, GameMain.level);

		// the next start reads the saved level back
		GameMain.store = new Store();
		// The fresh Store above has an empty cache and level is zeroed, so init can only get 1
		// back from the record store.
		GameMain.level = 0;
		GameMain.init();
		assertEquals(1, GameMain.level);
	}

	@Test
	public void screenRequestShowsItsScreenOnceTheBrandHasShown() throws Exception
	{
		LoadingScreen splash = splash();
		Form form = new Form("");
		GameMain.nextScreen = form;
		GameMain.screenRequest = 1;
		// Half a second into the brand, the request must still be waiting.
		Thread.sleep(500);
		assertSame(game, game.display.getCurrent());

		waitFor(() -> game.display.getCurrent() == form);
		assertTrue(splash.frame > splash.brandFrames);
		// Once its screen is shown, the request is cleared.
		assertEquals(0, GameMain.screenRequest);
	}

	@Test
	public void gameScreenFlushesThePendingEntities() throws Exception
	{
		splash();
		// cleaned is queued for cleanup, removed for removal and added for adding, and the first
		// two start in both lists.
		Entity cleaned = new Entity(), removed = new Entity(), added = new Entity();
		LoadingScreen.allEntities.add(cleaned);
		LoadingScreen.allEntities.add(removed);
		GameMain.world.add(cleaned);
		GameMain.world.add(removed);
		LoadingScreen.pendingCleanup.add(cleaned);
		LoadingScreen.pendingRemove.add(removed);
		LoadingScreen.pendingAdd.add(added);

		// The run loop's next update of the GameScreen flushes the queues.
		game.screen = new GameScreen();
		waitFor(() -> LoadingScreen.pendingAdd.size == 0);
		// Both removal and cleanup take entities out of allEntities, leaving only the added one.
		assertEquals(1, LoadingScreen.allEntities.size);
		assertSame(added, LoadingScreen.allEntities.get(0));
		// the cleanup list leaves the world alone
		assertEquals(2, GameMain.world.size);
		assertSame(cleaned, GameMain.world.get(0));
		// removed leaves the world, and added joins at its end.
		assertSame(added, GameMain.world.get(1));
		assertEquals(0, LoadingScreen.pendingCleanup.size + LoadingScreen.pendingRemove.size);
	}

	@Test
	public void hidingTheCanvasSetsHiddenUntilTheWipeEnds() throws Exception
	{
		LoadingScreen splash = splash();
		// Cleared first, so the wait below proves that showing the Form set it.
		GameMain.hidden = false;
		game.display.setCurrent(new Form(""));
		waitFor(() -> GameMain.hidden);

		game.display.setCurrent(game);
		waitFor(() -> splash.frame > splash.brandFrames);
		// Showing the canvas again does not clear the flag.
		assertTrue(GameMain.hidden);
		game.keyPressed(Canvas.KEY_NUM5);
		waitFor(() -> game.screen instanceof GameScreen);
		// Reaching the GameScreen after the wipe clears it.
		assertFalse(GameMain.hidden);
	}
}
