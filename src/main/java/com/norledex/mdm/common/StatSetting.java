package com.norledex.mdm.common;

/**
 * One label/value row of the settings and stats lists.
 */
public class StatSetting
{
	private final String name;
	private final String value;

	public StatSetting(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
