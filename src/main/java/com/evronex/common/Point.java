/*
 * Holds a pair of float coordinates that are fixed once the constructor runs.
 */
package com.evronex.common;

//坐标点
public class Point
{
	private float x;
	private float y;
	
	public Point(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public float getX()
	{
		return x;
	}
	
	public float getY()
	{
		return y;
	}
}
