/*
 * Runs the program as a homescreen MIDlet. When autostart is enabled and the controller exists, it
 * takes over the homescreen, registers keys and starts the controller asynchronously; otherwise it
 * exits at once. Homescreen key presses arrive through keyPressed and are mapped onto key codes of
 * the shared UiCanvas. The inStandby field tracks standby, and setFlag, close and leaveStandby
 * switch it. getUrl, getText and getTitle read start properties from the controller.
 */
package com.sk.jclient;

import com.sonyericsson.homescreen.Homescreen;
import com.sonyericsson.homescreen.HomescreenMIDlet;
import com.sonyericsson.homescreen.KeyListener;

import unnamed.AppController;
import unnamed.EventSink;
import unnamed.SkComponent;
import unnamed.UiCanvas;

public class IdlescreenClient extends HomescreenMIDlet implements EventSink, KeyListener 
{
	/**
	 * Read once in the constructor from ShowStandbyInfo. It is true when the controller or the
	 * property is missing, or when the value is empty.
	 */
	private final boolean standbyInfoEnabled;
	private Homescreen homescreen = null;
	/**
	 * True while the homescreen is in standby. close sets it, leaveStandby clears it, and
	 * isVisible reports it.
	 */
	private boolean inStandby = true;
	private AppController runtime;

	public IdlescreenClient()
	{
		// AppController.create may return null, so the lifecycle methods check runtime before
		// using it.
		runtime = AppController.create(this, this);
		String standby = runtime == null ? null : runtime.getProperty("ShowStandbyInfo");
		if (standby != null && standby.length() > 0) standbyInfoEnabled = SkComponent.parseBoolean(standby);
		else standbyInfoEnabled = true;
	}
	
	public void startApp() 
	{
		// Autostart counts as on unless the settings MIDlet left a record in its store. The
		// homescreen is set up before the controller starts.
		if (OnOffSettingsMidlet.isAutostartEnabled() && runtime != null)
		{
			initHomescreen();			
			runtime.startAsync();
		}
		else open();
	}
	
	public void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException 
	{
		// Errors from destroying the controller are swallowed, so notifyDestroyed is still
		// reached.
		if (unconditional)
		{			
			try
			{
				if (runtime != null) runtime.destroy();
			}
			catch (Throwable e) {}
			notifyDestroyed();
		}
		else
		{
			if (runtime != null) runtime.resetNavigation();
			// shell uses this to decline transition to exit application
			throw new javax.microedition.midlet.MIDletStateChangeException();				
		}
	}	
	
	public final void open()
	{
		try
		{			
			// The unconditional branch of destroyApp does not throw, so open simply ends the
			// MIDlet.
			destroyApp(true);
		}
		catch (javax.microedition.midlet.MIDletStateChangeException e)
		{ // Shell uses this to decline transition to exit application
		}
	}
	
	public void pauseApp()
	{
		if (runtime != null) AppController.resumeMultimedia(false);		
		notifyPaused();
	}
	
	private void initHomescreen()
	{
		// Setup runs only once; later calls keep the existing homescreen.
		if (homescreen == null) 
		{
			homescreen = getHomescreen();
			homescreen.setStandbyInformation(standbyInfoEnabled);
			// Register the keys that are forwarded to the canvas
			registerKey(15);
			registerKey(11);
			registerKey(9);
			registerKey(13);
			homescreen.addKeyListener(this);
			setFlag(true);			
		}
	}

	/**
	 * A failure to register one key is ignored, so the remaining keys are still registered.
	 */
	private void registerKey(int key) {
		try { 
			homescreen.setKey(key);
		} catch(Throwable e) {
		}
	}
	
	/**
	 * A null label registers the key alone; otherwise the key is set with the label. Any error,
	 * including a missing homescreen, is ignored.
	 */
	public final void setStatus(int key, String label) {
		try {
			if (label == null) {
				homescreen.setKey(key);
			}
			else {
				homescreen.setKey(key, label);
			}
		} catch(Throwable e) {
		}
	}
	
	public final void leaveStandby() {
		try {
			if (homescreen != null) {
				homescreen.leaveStandby();
			}
		}
		catch (Exception e) {
		}
		// The flag is cleared even when the homescreen is missing or leaveStandby fails.
		this.inStandby = false;
	}	
	
	public final void close()
	{
		if (homescreen != null)
		{
			UiCanvas canvas = UiCanvas.getInstance();
			canvas.setFullScreenMode(false);			
			// Full-screen mode on the canvas is turned off before the homescreen returns to
			// standby.
			homescreen.enterStandby();
			inStandby = true;
		}
	}
	
	/**
	 * Acts only when the state changes: true calls close and false calls leaveStandby.
	 */
	public final void setFlag(boolean flag)
	{
		if (flag != inStandby)
		{
			if (flag) close();
			else leaveStandby();
		}
	}
	
	public final boolean isVisible() {
		return inStandby;
	}
	
	public final void setCode(int value)
	{
		try {
			if (homescreen != null) 
				homescreen.resetKey(value);
		} catch(Throwable e) {
		}
	}	
	
	public final boolean isEnabled() {
		return true;
	}
	
	/**
	 * Codes with no mapping leave key at Integer.MAX_VALUE and are dropped. Code 7 instead resets
	 * that key and the controller's navigation without reaching the canvas.
	 */
	public void keyPressed(int code)
	{
		UiCanvas canvas = UiCanvas.getInstance();
		int key = Integer.MAX_VALUE;
		// Map homescreen key codes to canvas key codes
		switch (code)
		{
		case 2: key = -6; break;
		case 3: key = -7; break;
		case 7:
			setCode(7);
			if (runtime != null) runtime.resetNavigation();
			return;
		case 9: key = -1; break;
		case 11: key = -4; break;
		case 13: key = -2; break;
		case 15: key = -3; break;
		case 70: key = -5; break;
		}
		
		if (key != Integer.MAX_VALUE) canvas.keyPressed(key);
	}

	public final String getUrl()
	{
		String url = runtime.getProperty("IdleStartXml");
		// An empty property is reported as null, so callers need only a null check.
		if (url != null && url.length() == 0) url = null;
		return url;
	}
	
	public final String getText()
	{
		return runtime.getProperty("StartJS");		
	}
	
	public final String getTitle()
	{
		// Falls back to StartXml when IdleStartXml is missing or empty.
		String title = getUrl();
		if (title == null) title = runtime.getProperty("StartXml");
		return title;
	}
}
