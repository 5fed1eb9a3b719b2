/*
 * Checks Sprite's palette decoding, clipped drawing and music rules in the running game, with
 * resource1.pak loaded once for the class. decode edits the pak's bytes in place. This works
 * because readResource hands back the table's own array, so the Sprite built next sees the edit.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
		GameMain.loadResource("/resource1.pak");
	}

	/** Sets brand0.png's one palette entry, decodes it with the tag, and checks the chunk's CRC */
	static byte[] decode(int r, int g, int b, int tag) throws Exception
	{
		// The edits below go into this shared array, and the bytes read back from it after the
		// Sprite is built are the decoded result.
		byte[] png = GameMain.readResource("brand0.png");
		png[41] = (byte)r;
		png[42] = (byte)g;
		png[43] = (byte)b;
		assertEquals(64, new Sprite("brand0.png", tag).width);
		CRC32 crc = new CRC32();
		// By the PNG rules, the CRC covers the four type bytes from 37 plus the three palette
		// bytes, and it is stored big-endian at 44. The long is narrowed to int to compare with
		// getInt.
		crc.update(png, 37, 4 + 3);
		assertEquals((int)crc.getValue(), ByteBuffer.wrap(png, 44, 4).getInt());
		return new byte[] { png[41], png[42], png[43] };
	}

	@Test
	public void decryptDataReordersThePaletteAndRewritesItsCrc() throws Exception
	{
		byte[] entry = { 0x10, 0x20, 0x30 };
		// Tags 1 to length - 2 each only permute the channels by channelOrder. The last tag is
		// checked separately below.
		for(int tag = 1; tag < Sprite.channelOrder.length - 1; tag++)
		{
			byte[] order = Sprite.channelOrder[tag];
			assertArrayEquals(new byte[] { entry[order[0]], entry[order[1]], entry[order[2]] }, decode(0x10, 0x20, 0x30, tag));
		}
		// the last tag recolours what is bluer than red, inverts what is redder than 68, and keeps the rest
		assertArrayEquals(new byte[] { -1, 34, 34 }, decode(0x10, 0x20, 0x30, 11));
		// Red 0x50 is 80, above 68, so each byte becomes 0xFF minus itself: 0xAF, 0xDF, 0xCF.
		assertArrayEquals(new byte[] { (byte)0xAF, (byte)0xDF, (byte)0xCF }, decode(0x50, 0x20, 0x30, 11));
		// Red 0x44 is exactly 68 and above blue, so the entry is kept.
		assertArrayEquals(new byte[] { 0x44, 0x20, 0x30 }, decode(0x44, 0x20, 0x30, 11));
	}

	@Test
	public void clippedSpriteDrawsOnlyItsCellAndOffScreenSpritesNothing() throws Exception
	{
		// A 16 by 16 cell cut from splash.png at 8,8.
		Sprite cell = new Sprite(new Sprite("splash.png"), 8, 8, 16, 16);
		Image image = Image.createImage(64, 64);
		Graphics g = image.getGraphics();
		g.setClip(4, 4, 50, 50);
		cell.draw(g, 20, 20);
		// draw leaves the caller's clip as it found it.
		assertArrayEquals(new int[] { 4, 4, 50, 50 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		int[] rgb = GameTest.pixels(image);
		// Only the square from 20,20 to 35,35 changes, and the rest keeps the new image's white.
		for(int y = 0; y < 64; y++)
			for(int x = 0; x < 64; x++)
				assertEquals(x >= 20 && x < 36 && y >= 20 && y < 36 ? 0xE0C040 : 0xFFFFFF, rgb[y * 64 + x]);

		// wholly off the screen, it touches no graphics
		cell.draw(null, -16, 0);
		// These and the call above pass null, which would throw if draw used it. -16 puts the
		// 16-wide cell wholly left of the edge, and width + 1 puts it past the right edge.
		cell.draw(null, GameMain.screenWidth + 1, 0);
		cell.draw(null, 0, -16);
		cell.draw(null, 0, GameMain.screenHeight + 1);
	}

	@Test
	public void musicFollowsItsFlagsAndStops() throws Exception
	{
		// Stopped first, so no player is current.
		assertEquals(10, Sprite.players.length);
		Sprite.stopMusic(0);
		GameMain.musicAllowed[0] = false;
		// With flag 0 off, this looping request plays nothing, while the non-looping one below
		// still plays.
		Sprite.playMusic(0, true);
		assertNull(Sprite.currentPlayer);
		Sprite.playMusic(3, false);
		assertSame(Sprite.players[3], Sprite.currentPlayer);

		GameMain.musicAllowed[0] = true;
		GameMain.musicAllowed[1] = false;
		// Flag 1 now blocks the non-looping request, and player 3 stays current.
		Sprite.playMusic(5, false);
		assertSame(Sprite.players[3], Sprite.currentPlayer);
		Sprite.playMusic(0, true);
		// Starting another track returns the old player to PREFETCHED.
		assertEquals(Player.PREFETCHED, Sprite.players[3].getState());
		assertEquals(Player.STARTED, Sprite.players[0].getState());

		Sprite.stopMusic(0);
		// Restored before the assertions, so a failure here does not leave music off for later
		// tests.
		GameMain.musicAllowed[1] = true;
		assertNull(Sprite.currentPlayer);
		assertEquals(Player.PREFETCHED, Sprite.players[0].getState());
	}
}
