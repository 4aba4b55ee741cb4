/*
 * Holds a float width and height that are fixed once the constructor runs.
 */
package com.evronex.common;

//宽高尺寸
public class Size
{
	private float width;
	private float height;
	
	public Size(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public float getHeight()
	{
		return height;
	}
}
