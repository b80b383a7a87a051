// A plain stand-in for the ad server, which is not rebuilt: it answers AdsWebService's two requests on
// this machine with the configuration and the ads (XML, as AdsWebService reads them) that it was given,
// the ads in turn, and 404 where it has none.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer implements AutoCloseable
{
	private HttpServer server;
	private int served;

	public AdServer(String configuration, String... ads) throws IOException
	{
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/AdsService/EntryPoint", exchange -> {
			String query=exchange.getRequestURI().getQuery();
			String answer=query.endsWith("request=configuration")?configuration:ads.length==0?null:ads[served++%ads.length];
			if(answer==null)
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				byte[] body=answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
