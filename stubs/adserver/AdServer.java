// A plain stand-in for the ad server, which is not rebuilt: it answers AdsWebService's two requests on
// this machine with the configuration and the ads (XML, as AdsWebService reads them) that it was given,
// the ads in turn, and 404 where it has none. It serves HTTPS with the certificate that the build makes
// (target/adserver.p12, the JVM's key and trust store in the tests).
package adserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class AdServer implements AutoCloseable
{
	private HttpsServer server;
	private int served;

	public AdServer(String configuration, String... ads) throws IOException, GeneralSecurityException
	{
		server=HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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
