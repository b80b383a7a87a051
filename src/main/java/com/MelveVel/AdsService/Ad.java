/*
 * Read-only holder for one ad's title, text, icon name and link. It has no setters, so
 * AdsWebService's XStream fills its fields from XML.
 */
package com.MelveVel.AdsService;

public class Ad
{
	private String title;
	private String text;
	private String icon; // name of a drawable
	private String link;

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	public String getIcon()
	{
		return icon;
	}

	public String getLink()
	{
		return link;
	}
}
