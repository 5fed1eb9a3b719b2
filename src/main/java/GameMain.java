/*
 * Game canvas and the state its screens share. The constructor records the screen size and builds
 * the first LoadingScreen. run then updates whatever screen is current about every 50 ms, and
 * paint and key presses go to that same screen. Resources come from one pak at a time, kept in a
 * name table that readResource serves.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameMain extends ScoreSubmitter
{
	public static int screenWidth;
	public static int screenHeight;
	public static Font font = Font.getDefaultFont();
	public static Store store = new Store();
	public static int level;
	public static boolean[] musicAllowed = { true, true };
	public static boolean hidden;
	public static int screenRequest;
	public static Displayable nextScreen;
	public static int requestCounter;
	public static EntityList world = new EntityList();
	/** the entries of the current pak, by name */
	private static Hashtable resources;
	public Display display;
	public LoadingScreen screen;
	
//-----------------------------------------------------------------------------------------------

	public GameMain(Display display)
	{
		this.display = display;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Set first, so the static already refers to this game while the LoadingScreen constructor
		// runs.
		LoadingScreen.game = this;
		screen = new LoadingScreen(0);
	}

//- Reads a pak from the jar: a count, then per entry its name, length and bytes -------------------

	public static void loadResource(String path) throws Exception
	{
		DataInputStream input = new DataInputStream(GameMain.class.getResourceAsStream(path));
		Hashtable entries = new Hashtable();
		// A count of zero or less gives an empty table, and a repeated name keeps its last data.
		for(int count = input.readInt(); count > 0; count--)
		{
			String name = input.readUTF();
			byte[] data = new byte[input.readInt()];
			input.readFully(data);
			entries.put(name, data);
		}
		input.close();
		// Swapped in only after the whole pak is read, so a failed read leaves the previous table
		// in place.
		resources = entries;
	}
	
	public static byte[] readResource(String name) throws Exception
	{
		// Returns the table's own array, so changes made to it are seen by later reads of the same
		// name.
		byte[] data = (byte[])resources.get(name);
		if(data == null)
			throw new Exception(name + " is not in the current pak");
		return data;
	}
	
	public static void init()
	{
		level = store.loadInt("level");
	}
	
//-----------------------------------------------------------------------------------------------

	public void addEntity(Entity e)
	{
		world.add(e);
	}
	
	public void keyPressed(int keyCode)
	{
		// A key starts the wipe only after the brand frames have shown, and only once, since
		// wipeSize must still be 0.
		if(screen.transitioning && screen.frame >= screen.brandFrames && screen.wipeSize == 0)
			screen.wipeSize = 1;
	}
	
	public void paint(Graphics g)
	{
		screen.render(g);
	}
	
	public void run()
	{
		while(true)
		{
			// screen is read afresh on each pass, so assigning a new screen takes effect on the
			// next tick.
			screen.update();
			try
			{
				Thread.sleep(50);
			} catch(Exception e) {
			}
		}
	}
}
