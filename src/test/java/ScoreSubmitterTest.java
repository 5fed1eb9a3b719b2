/*
 * Boots the game and starts ScoreServer on a port found free by opening and closing a
 * ServerSocket. It then sends two scores through ScoreSubmitter. Only the weekly one arrives, as
 * the request counter and the server's stored groups both show.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

/** Score requests, through ScoreSubmitter in the running emulator, against the stand-in server */
public class ScoreSubmitterTest
{
	@Test
	public void scoreRequestArrivesDecodedAndMovesTheRequestIdOn() throws Exception
	{
		GameTest.startGame();
		ServerSocket free = new ServerSocket(0);
		String port = free.getLocalPort() + "";
		free.close();
		ScoreServer.main(new String[] { port });
		String url = "http://127.0.0.1:" + port + "/scores";
		// Taken here, since earlier requests in this JVM may already have moved the counter.
		int requestId = GameMain.requestCounter;

		new ScoreSubmitter(url, 1, "1", "game", "a", "bob", "99");
		new ScoreSubmitter(url, 1, "1", "game", "weekly", "ann", "120");
		GameTest.waitFor(() -> GameMain.requestCounter == requestId + 1);
		assertEquals("ann 120\n", ScoreServer.scores.get("weekly"));

		// score group "a" sends nothing
		Thread.sleep(500);
		assertEquals(requestId + 1, GameMain.requestCounter);
		assertEquals(1, ScoreServer.scores.size());
	}
}
