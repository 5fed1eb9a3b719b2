// Stand-in for the game's score server, which can't be had here. It listens on 127.0.0.1 at the port
// given as its argument, reads each request as ScoreSubmitter writes it (the header plain, the rest
// XOR-ed with the same key), keeps the scores submitted to each score group, prints each request on
// one line and answers 200 with the scores of the group that ap-returnScoreGroup names.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
	/** each score group's submitted scores, a "player score" line each */
	public static final Map<String, String> scores = new HashMap<>();

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			InputStream body = exchange.getRequestBody();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			for(int c = body.read(); c != -1; c = body.read())
				buffer.write(c);
			byte[] data = buffer.toByteArray();
			DataInputStream request = new DataInputStream(new ByteArrayInputStream(data));
			String line = "type=" + request.readInt() + " gameId=" + request.readUTF() + " players=" + request.readUTF();
			for(int i = data.length - request.available(); i < data.length; i++)
				data[i] ^= ScoreSubmitter.xorKey[i % ScoreSubmitter.xorKey.length];

			Map<String, String> fields = new HashMap<>();
			while(request.available() > 0)
			{
				String name = request.readUTF(), value = request.readUTF();
				fields.put(name, value);
				line += " " + name + "=" + value;
			}
			System.out.println(line);
			byte[] answer;
			synchronized(scores)
			{
				if(fields.containsKey("score"))
					scores.merge(fields.get("scoreGroup"), fields.get("playerName") + " " + fields.get("score") + "\n", String::concat);
				answer = scores.getOrDefault(fields.get("ap-returnScoreGroup"), "").getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
	}
}
