import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of Sprite, in the running emulator */
public class SpriteTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		GameTest.startGame();
	}

	@Test
	public void musicFollowsItsFlagsAndStops() throws Exception
	{
		assertEquals(10, Sprite.players.length);
		Sprite.stopMusic(0);
		GameMain.musicAllowed[0] = false;
		Sprite.playMusic(0, true);
		assertNull(Sprite.currentPlayer);
		Sprite.playMusic(3, false);
		assertSame(Sprite.players[3], Sprite.currentPlayer);

		GameMain.musicAllowed[0] = true;
		GameMain.musicAllowed[1] = false;
		Sprite.playMusic(5, false);
		assertSame(Sprite.players[3], Sprite.currentPlayer);
		Sprite.playMusic(0, true);
		assertEquals(Player.PREFETCHED, Sprite.players[3].getState());
		assertEquals(Player.STARTED, Sprite.players[0].getState());

		Sprite.stopMusic(0);
		GameMain.musicAllowed[1] = true;
		assertNull(Sprite.currentPlayer);
		assertEquals(Player.PREFETCHED, Sprite.players[0].getState());
	}
}
