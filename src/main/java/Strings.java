/*
 * Reads /strings.txt on the first call and keeps its lines for every later lookup by index.
 */
import java.io.InputStream;
import java.util.Vector;

public class Strings
{
	private static Vector lines;

//- Line i of /strings.txt ------------------------------------------------------------------------

	public static String get(int i)
	{
		if(lines == null)
		{
			Vector read = new Vector();
			try
			{
				InputStream input = Strings.class.getResourceAsStream("/strings.txt");
				StringBuffer line = new StringBuffer();
				for(int c = input.read(); c != -1; c = input.read())
				{
					// Each byte becomes one char, and a '\r' before the '\n' stays in the line.
					// Text after the last '\n' is never added.
					if(c != '\n')
						line.append((char)c);
					else
					{
						read.addElement(line.toString());
						line.setLength(0);
					}
				}
				input.close();
			} catch(Exception e) {
			}
			// Set even when reading fails, so the lines read so far are kept and the file is not
			// read again.
			lines = read;
		}
		return (String)lines.elementAt(i);
	}
}
