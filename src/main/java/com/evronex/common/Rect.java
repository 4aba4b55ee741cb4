/*
 * Describes a rectangle as its top-left Point plus its Size, both built from the four floats
 * passed to the constructor.
 */
package com.evronex.common;

//矩形区域：左上角坐标加宽高
public class Rect
{
	private Point origin;
	private Size size;
	
	public Rect(float x, float y, float width, float height)
	{
		origin = new Point(x, y);
		size = new Size(width, height);
	}
	
	public Point getOrigin()
	{
		return origin;
	}
	
	public Size getSize()
	{
		return size;
	}
}
