/*
 * Keeps the login name and password in memory and mirrors them in the "login" preferences file
 * under "username" and "password". A getter loads from preferences when it finds its field null,
 * and a setter writes through. Both reach the Context through sharedClientMgr(null), so ClientMgr
 * must already exist with a non-null Context.
 */
package com.evronex.paterfamilias.core;

import android.content.Context;
import android.content.SharedPreferences;

//登录的帐号信息

public class LoginAccount 
{
	private String	strName;							//登录帐号名称
	private String	strPassword;						//登录帐号密码
	
	public LoginAccount()
	{
		strName = null;
		strPassword = null;
	}
	
	public String getStrName()
	{
		// A missing key reads back as an empty string, which is non-null, so later calls skip
		// preferences.
		if (strName == null)
		{
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(null);
    		SharedPreferences prefManager = clientMgr.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    		strName = prefManager.getString("username","");
		}		
		return strName;
	}
	
	public void setStrName(String strName)
	{
		this.strName = strName;
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(null);
		SharedPreferences settings = clientMgr.getContext().getSharedPreferences("login",  Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		// Null is saved as an empty string while the field stays null, so the next getStrName
		// reloads and returns "".
		if (strName != null)
			edit.putString("username", strName);
		else
			edit.putString("username", "");
		// commit writes to storage synchronously before returning.
		edit.commit();
	}
	public String getStrPassword() 
	{
		if (strPassword == null)
		{
			ClientMgr clientMgr = ClientMgr.sharedClientMgr(null);
    		SharedPreferences prefManager = clientMgr.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    		strPassword = prefManager.getString("password","");
		}		
		return strPassword;
	}
	public void setStrPassword(String strPassword) 
	{
		this.strPassword = strPassword;
		ClientMgr clientMgr = ClientMgr.sharedClientMgr(null);
		SharedPreferences settings = clientMgr.getContext().getSharedPreferences("login",  Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		if (strPassword != null)
			edit.putString("password", strPassword);
		else
			edit.putString("password", "");
		edit.commit();
	}
	
}
