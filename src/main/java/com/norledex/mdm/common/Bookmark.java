package com.norledex.mdm.common;

/**
 * A name/URL pair of the bookmark, favourite and history lists. The name may be empty.
 */
public class Bookmark
{
	private final String name;
	private final String url;

	public Bookmark(String name, String url)
	{
		this.name = name;
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}
}
