/*
 * Runs the program as a plain MIDlet that creates the controller, starts it asynchronously and
 * destroys it on exit. The EventSink methods that drive a homescreen do nothing here, and
 * isEnabled and isVisible always return false.
 */
package com.sk.jclient;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.EventSink;

public class Main extends MIDlet implements EventSink
{	
	public static boolean enabled = true;	
	private AppController runtime;

	public Main()
	{
		runtime = AppController.create(this, this);
	}	
	
	public void startApp() 
	{
		// Without a controller the MIDlet ends at once.
		if (runtime != null) runtime.startAsync();
		else destroyApp(true);
	}
	
	public void destroyApp(boolean unconditional)
	{		
		if (runtime != null) runtime.destroy();
		notifyDestroyed();
	}
	
	public final void open()
	{
		destroyApp(true);
	}

	public void pauseApp()
	{
		if (runtime != null) AppController.resumeMultimedia(false);
		notifyPaused();
	}
	
	public final void setStatus(int code, String value) {
	}
	
	public final void close() {
	}
	
	public final void setFlag(boolean value) {
	}
	
	public final void setCode(int value) {
	}	
	
	public final String getUrl() 
	{
		// Empty IdleStartXml becomes null. Unlike the homescreen client, getTitle here returns
		// StartXml directly without this fallback.
		String url = runtime.getProperty("IdleStartXml");
		if (url != null && url.length() == 0) url = null;
		return url;
	}
	
	public final String getText()
	{
		return runtime.getProperty("StartJS");		
	}
	
	public final String getTitle()
	{
		return runtime.getProperty("StartXml");
	}
	
	public final boolean isEnabled() {
		return false;
	}
	
	public final boolean isVisible() {
		return false;
	}
}
