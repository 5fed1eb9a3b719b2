/*
 * Wraps an Image with a drawing size and an optional offset into a shared image, and also holds
 * static MIDI playback. A sprite comes from a plain PNG, from a PNG whose data decryptData()
 * rewrites first, or from a sub-rectangle of another sprite. decryptData() reorders bytes in the
 * chunk after the PNG header and recomputes that chunk's CRC with crcUpdate(), so the data still
 * forms a valid PNG for Image.createImage. loadPlayers() fills players from a resource pack.
 * playMusic() stops the current player before starting another, gated by the musicAllowed flags.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sprite
{
	public static Player[] players;
	public static Player currentPlayer;
	
	public Image image;	
	/**
	 * Each row says, for output positions 0 to 2 of a three-byte entry, which source byte to copy;
	 * decryptData picks the row from the tag.
	 */
	public static final byte[][] channelOrder =
	{
		{ 2, 1, 0 }, 
		{ 0, 1, 2 }, 
		{ 1, 0, 2 }, 
		{ 0, 1, 2 }, 
		{ 1, 2, 0 }, 
		{ 0, 2, 2 }, 
		{ 2, 0, 2 }, 
		{ 0, 0, 0 }, 
		{ 1, 1, 1 }, 
		{ 2, 2, 2 }, 
		{ 0, 0, 0 }, 
		{ 0, 1, 2 } 
	};
	
	public int anchor = Graphics.LEFT | Graphics.TOP;
	public int frame = 0;
	
	public short offsetX, offsetY, width, height;
	private boolean clipped;
	public String path;
	public int tag = 0x115C;
	
//-----------------------------------------------------------------------------------------------

	public static void loadPlayers()
	{
		try
		{
			// Reads 0.mid to 9.mid; realising and prefetching each up front lets start() begin
			// quickly, and a failure leaves the remaining players null.
			GameMain.loadResource("/resource1.pak");
			players = new Player[10];	
			
			for(int i = 0; i < players.length; i++)
			{
				players[i] = Manager.createPlayer(new ByteArrayInputStream(GameMain.readResource(i + ".mid")), "audio/midi");
				players[i].realize();
				players[i].prefetch();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void playMusic(int index, boolean loop)
	{
		try
		{
			// A loop count of -1 tells the MMAPI player to repeat indefinitely.
			int loopCount = loop ? -1 : 1;
		
			// Index 0 is gated by musicAllowed[0] and all higher indexes by musicAllowed[1]; a
			// negative index passes both checks and is rejected by the range test.
			if(index == 0 && !GameMain.musicAllowed[0])
				return;
			if(index > 0 && !GameMain.musicAllowed[1])
				return;
			if(index < 0 || index >= players.length)
				return;
			
			if(currentPlayer != null)
				currentPlayer.stop();			
			currentPlayer = players[index];
			currentPlayer.setLoopCount(loopCount);
			currentPlayer.start();
		} catch(Throwable t) { }
	}
	
	public static void stopMusic(int index)
	{
		try
		{
			// The index is only range-checked; whichever player is current gets stopped.
			if(index < 0 || index >= players.length)
				return;
			
			if(currentPlayer != null)
			{
				currentPlayer.stop();
				currentPlayer = null;
			}
		} catch(Throwable t) { }
	}

	public static void warmUp()
	{
	
	}

//- Creates a clipped sprite from another sprite, without loading a new image ---------------------
	
	public Sprite(Sprite source, int x, int y, int w, int h)
	{
		// Shares the source image; offsetX and offsetY locate the sub-rectangle inside it for
		// draw().
		this.path = source.path;
		this.image = source.image;
		this.width = (short)w;
		this.height = (short)h;
		this.offsetX = (short)x;
		this.offsetY = (short)y;
		this.clipped = true;
	}

//-----------------------------------------------------------------------------------------------

	public static void setGraphicsColor(Graphics g, int rgb)
	{
		g.setColor(rgb);
	}

//- Creates a sprite from an unmodified PNG file ---------------------
	
	public Sprite(String path) throws Exception
	{		
		this.path = path;
		byte[] data = GameMain.readResource(path);
		this.image = Image.createImage(data, 0, data.length);
		this.width = (short)this.image.getWidth();
		this.height = (short)this.image.getHeight();
		this.clipped = false;
	}

//- Creates a sprite from a PNG file whose data is first transformed by the given tag ---------------------	
	
	public Sprite(String path, int encryptionTag) throws Exception
	{
		byte[] data = GameMain.readResource(path);
		if (encryptionTag != 0)
			Sprite.decryptData(data, encryptionTag);
		
		this.image = Image.createImage(data, 0, data.length);
		this.width = (short)this.image.getWidth();
		this.height = (short)this.image.getHeight();
		this.clipped = false;
	}

//- Transforms the PNG chunk that follows the header ---------------------------------------------------

	/**
	 * Sprite.decryptData(...)<br>
	 * <br>
	 * Reorders the colour channels in the first chunk after the PNG header and rewrites the chunk's CRC<br>
	 */
	public static void decryptData(byte[] data, int encryptionTag)
	{				
		try
		{			
			int len, i, crc, key, r, g, b, first, second, third;
			
			// Offset 33 is the PNG signature (8 bytes) plus the 25-byte IHDR chunk, so it points
			// at the length field of the next chunk, read big-endian.
			i = 33;
			len = ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
			i += 4;
			// The PNG CRC covers the chunk type and data, starts from all ones and is inverted at
			// the end.
			crc = -1;
			
			// start the CRC with the four chunk type bytes
			for(int j = 0; j < 4; j++)
				crc = Sprite.crcUpdate(data[i + j], crc);

			i += 4;
			// Keeps negative tags in range: tag -1 gives (-1 % 12 + 12) % 12 = 11, the last row,
			// which also turns on recolouring.
			key = (encryptionTag % Sprite.channelOrder.length + Sprite.channelOrder.length) % Sprite.channelOrder.length;
			
			// for each three-byte entry
			for(int pixelIndex = i; pixelIndex < i + len; pixelIndex += 3)
			{
				// The original bytes are kept so the recolour tests below use values from before
				// the reorder.
				r = data[pixelIndex] & 0xff;
				g = data[pixelIndex + 1] & 0xff;
				b = data[pixelIndex + 2] & 0xff;
				first = data[pixelIndex + channelOrder[key][0]] & 0xff;
				second = data[pixelIndex + channelOrder[key][1]] & 0xff;
				third = data[pixelIndex + channelOrder[key][2]] & 0xff;
				data[pixelIndex] = (byte)first;
				data[pixelIndex + 1] = (byte)second;
				data[pixelIndex + 2] = (byte)third;
				
				// the last key also recolours or inverts each entry
				
				if (key == channelOrder.length - 1)
				{
					// An entry whose original blue exceeds red becomes (255, 34, 34). Otherwise,
					// if red is above 68, each reordered byte is inverted, so (100, 50, 20) under
					// row {0,1,2} becomes (155, 205, 235).
					if (b > r)
					{
						data[pixelIndex] = -1;
						data[pixelIndex + 1] = 34;
						data[pixelIndex + 2] = 34;
					}
					else if (r > 68) 
					{
						data[pixelIndex] = (byte)(255 - data[pixelIndex]);
						data[pixelIndex + 1] = (byte)(255 - data[pixelIndex + 1]);
						data[pixelIndex + 2] = (byte)(255 - data[pixelIndex + 2]);
					}					
				}
				crc = Sprite.crcUpdate(data[pixelIndex], crc);
				crc = Sprite.crcUpdate(data[pixelIndex + 1], crc);
				crc = Sprite.crcUpdate(data[pixelIndex + 2], crc);
			}
		
			crc = ~crc;
		
			// store the new CRC right after the chunk data
			data[i + len] = (byte)(crc >> 24);
			data[i + len + 1] = (byte)(crc >> 16);
			data[i + len + 2] = (byte)(crc >> 8);
			data[i + len + 3] = (byte)crc;
		} catch(Exception e) {
		}
	}

	/**
	 * Sprite.crcUpdate(...)<br>
	 * <br>
	 * Updates a CRC-32 value with one byte<br>
	 */
	public static int crcUpdate(byte b, int i)
	{
	
		// Bitwise reflected CRC-32 with polynomial 0xEDB88320; the shift binds tighter than ^, so
		// the polynomial is XOR-ed after the shift.
		i ^= b & 0xff;
		
		for(int j = 0; j < 8; j++)
		{
			if((i & 1) != 0)
				i = i >>> 1 ^ 0xedb88320; 
			else
				i >>>= 1;
		}
		return i;
	}

//-----------------------------------------------------------------------------------------------

	/**
	 * Sprite.draw(...)<br>
	 * <br>
	 * Draws the sprite on the screen.<br>
	 */
	public void draw(Graphics g, int x, int y)
	{
		// Skips sprites lying fully off screen; x <= -width means the right edge is at or left of
		// zero.
		if(x <= -width || x > GameMain.screenWidth || y <= -height || y > GameMain.screenHeight)
			return;
				
		if(clipped)
		{			
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			
			// Narrows the clip to the sprite's rectangle and shifts the image back by the offsets,
			// so with offsetX 16 and x 100 the image is drawn at 84 and only columns from 100
			// onward show; the old clip is restored afterwards.
			g.clipRect(x, y,
					   Math.min(x + width, clipX + clipWidth) - x,
					   Math.min(y + height, clipY + clipHeight) - y);
			
			g.drawImage(image, x - offsetX, y - offsetY, anchor);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else
			g.drawImage(image, x, y, anchor);
	}
}
