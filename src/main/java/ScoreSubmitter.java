/*
 * Builds a binary score request and posts it over HTTP on a background thread. The constructor
 * writes a plain header of type, gameId and players, notes its length, then appends UTF key/value
 * pairs. It starts the thread only when scoreGroup is not "a". run() XORs every byte after the
 * header with xorKey, sends the bytes as a POST to url and reads the reply on status 200. It then
 * calls store.onSubmitFinished(null) after a success or any caught exception.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public class ScoreSubmitter extends FullCanvas implements Runnable
{
	public static final byte[] xorKey = "XOR_KEY_PLACEHOLDER".getBytes();
	private HttpConnection connection;
	private ByteArrayOutputStream buffer;
	public DataOutputStream output;
	public int headerLength;	
	public String url;
	
//-----------------------------------------------------------------------------------------------

	public ScoreSubmitter()
	{
	}

//-----------------------------------------------------------------------------------------------

	public void hideNotify()
	{
		// Marks the game as hidden when this canvas leaves the screen; the loading screen clears
		// the flag after its wipe.
		GameMain.hidden = true;
	}

//-----------------------------------------------------------------------------------------------

	public void showNotify()
	{		
	}
	
//-----------------------------------------------------------------------------------------------
	
	public ScoreSubmitter(String url, int type, String players, String gameId, String scoreGroup, String player, String score)
	{
		
		try
		{
			this.url = url;
			this.buffer = new ByteArrayOutputStream();
			this.output = new DataOutputStream(this.buffer);

			output.writeInt(type);
			output.writeUTF(gameId);
			output.writeUTF(players);			
			// Everything before this offset is sent unmasked; run() starts XOR-ing here.
			headerLength = buffer.size();
			
			if(!scoreGroup.equals("a"))
			{								
				output.writeUTF("scoreGroup");
				output.writeUTF(scoreGroup);
				// Only type 1 carries a score and player name; other types send just the group and
				// request fields.
				if(type == 1)
				{					
					output.writeUTF("score");
					output.writeUTF(score);
					output.writeUTF("playerName");
					output.writeUTF(player);
				}
				
				output.writeUTF("ap-returnScoreGroup");
				output.writeUTF(scoreGroup);
				output.writeUTF("requestId");
				output.writeUTF(GameMain.requestCounter + "");
				new Thread(this).start();
			}
		} catch(Exception e) {
		}
	}
	
//-----------------------------------------------------------------------------------------------

	public void paint(Graphics g)
	{
	}
	
//- Sends the request, with everything after the header XOR-ed by the key --------------------------

	public void run()
	{
		byte[] data = null;
		DataInputStream input = null;
		try
		{
			data = buffer.toByteArray();
			buffer.close();
			output.close();
			
			// The key index comes from the absolute byte position, not from the offset past the
			// header, so the first masked byte uses xorKey[headerLength % xorKey.length].
			for(int i = headerLength; i < data.length; i++)
				data[i] ^= xorKey[i % xorKey.length];
			
			connection = (HttpConnection)Connector.open(this.url);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Length", data.length + "");
			connection.setRequestProperty("Connection", "close");
			OutputStream out = connection.openOutputStream();
			out.write(data);
			out.flush();
			out.close();
			
			input = connection.openDataInputStream();
			
			if(connection.getResponseCode() == 200)
			{
				int b;
				ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
				// Reads the body byte by byte until end of stream.
				while((b = input.read()) != -1)
					responseBuffer.write(b);
				byte[] response = responseBuffer.toByteArray();
				responseBuffer.close();
			}
		} catch(Exception e) {
		} finally {
			// Each close has its own try, so a failure on input, including when it was never
			// opened, still lets the connection close.
			try
			{
				input.close();
			} catch(Exception e) {
			}
			try
			{
				connection.close();
			} catch(Exception e) {
			}
		}
		
		GameMain.store.onSubmitFinished(null);
	}
}
