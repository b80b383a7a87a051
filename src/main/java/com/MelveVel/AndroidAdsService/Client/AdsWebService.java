/*
 * Fetches the configuration and push ads as XML over HTTP(S) and turns them into Configuration and
 * Ad objects with XStream. The constructor builds a URL prefix carrying the package name and the
 * encoded key. Each fetch appends a request name and parses the response body.
 */
package com.MelveVel.AndroidAdsService.Client;

import android.content.Context;
import android.net.Uri;

import com.MelveVel.AdsService.Ad;
import com.MelveVel.AdsService.Configuration;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdsWebService
{
	private String requestUrl;
	private XStream xstream;

	public AdsWebService(Context context, String entryPointUrl, String key)
	{
		// The prefix ends in "request=", so request() only appends a name such as "configuration"
		// or "ownPushAd".
		requestUrl=entryPointUrl+"?app="+context.getPackageName()+"&key="+Uri.encode(key)+"&request=";
		xstream=new XStream();
		xstream.alias("configuration", Configuration.class);
		xstream.alias("ad", Ad.class);
		// XStream refuses types not allowed here, so the nested schedule class must be listed as
		// well.
		xstream.allowTypes(new Class[]{Configuration.class, Configuration.OwnPushAdsConfiguration.class, Ad.class});
	}

	public XStream getXstream()
	{
		return xstream;
	}

	public Configuration getConfiguration() throws IOException
	{
		return (Configuration) request("configuration");
	}

	public Ad getOwnPushAd() throws IOException
	{
		return (Ad) request("ownPushAd");
	}

	private Object request(String request) throws IOException
	{
		HttpURLConnection connection=(HttpURLConnection) new URL(requestUrl+request).openConnection();
		try
		{
			// An error status such as 404 makes getInputStream throw an IOException, which reaches
			// the caller.
			return xstream.fromXML(connection.getInputStream());
		}
		finally
		{
			connection.disconnect();
		}
	}
}
