/*
 * Shows an exclusive Enabled/Disabled list and stores the choice in the autostartData record
 * store. Disabling adds a record and enabling deletes all records, so isAutostartEnabled returns
 * false only when an existing store holds a record. After saving, a content-handler invocation
 * with a START or STOP URL is sent to the idle client. Any command closes the MIDlet.
 */
package com.sk.jclient;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Contains options for controlling Idle Screen client auto start.
 * A record in the "autostartData" store marks auto start as disabled.
 */
public class OnOffSettingsMidlet extends MIDlet implements CommandListener
{
	public List settingsList;
    public Command saveCommand;
    public Command backCommand;    
	
    public OnOffSettingsMidlet() 
    {
        String[] options = { "Enabled", "Disabled" };
        settingsList = new List("Homescreen", List.EXCLUSIVE, options, null);
        settingsList.setCommandListener(this);
        
        saveCommand = new Command("Save", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 99);	    
        settingsList.addCommand(saveCommand);
        settingsList.addCommand(backCommand);        
    }
    
    public void startApp() 
    {
        boolean enabled = isAutostartEnabled();
        // Index 0 is Enabled and 1 is Disabled, matching the option order built in the
        // constructor.
        int index = (enabled ? 0 : 1);
        settingsList.setSelectedIndex(index, true);
        Display.getDisplay(this).setCurrent(settingsList);  
    }
      
    public void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException 
    {      
        notifyDestroyed();      
    }
    
    public final void exitApp()
    {
        try 
        {
            destroyApp(true);
        } 
        catch(javax.microedition.midlet.MIDletStateChangeException e) {}
    }
    
    public void pauseApp() 
    {
        notifyPaused();
    }

    public void commandAction(Command c, Displayable s) 
    {
 	   if (c == saveCommand) 
 	   {
           saveSettings();
       }
 	   // Every command ends the app; Back only skips the save.
 	   exitApp();	
    }
    
    private void saveSettings() 
    {
        int selection = settingsList.getSelectedIndex();
        RecordStore rs = null;
        // The record's byte is never read; only the record count matters.
        byte[] reg = new byte[] { 0 };
        boolean enabled = (selection == 0);
        try 
        {
            rs = RecordStore.openRecordStore("autostartData", true);
            if (!enabled) 
            {
                // The record is added only to an empty store, so saving Disabled twice still
                // leaves one record.
                if (rs.getNumRecords() == 0) 
                {
                    rs.addRecord(reg, 0, reg.length);
                }
            }
            else 
            {
                // delete all records
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                // Enabling deletes every record so the count returns to zero.
                while (re.hasNextElement()) 
                {
                    int recordId = re.nextRecordId();
                    rs.deleteRecord(recordId);
                }
            }
        }
        catch (RecordStoreException e) 
        {
        }
        finally 
        {
            // rs is null if opening failed; the exception that follows is swallowed along with any
            // close error.
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
		// The invocation is sent even if updating the store failed.
		if (enabled)
		{
			launchInvocation("skidle://START");
		}
		else
		{
			launchInvocation("skidle://STOP");
		}
    }

    private void launchInvocation(String nstr)
	{
		try
		{
			// The registry is looked up by this class's name, and the invocation asks for no
			// response.
			Registry reg = Registry.getRegistry(OnOffSettingsMidlet.this.getClass().getName());
			Invocation inv = new Invocation();
			inv.setURL(nstr);
			inv.setID("com.surfkitchen.idleclient");
			inv.setResponseRequired(false);
			reg.invoke(inv);
		}
		catch (Exception e)
		{ // ignored, e.g. when no content handler is registered
		}
	}

	/**
	 * Opens the store without creating it. A missing store throws and falls through to true, so
	 * only an existing store with at least one record yields false.
	 */
	public static boolean isAutostartEnabled()
    {
        RecordStore rs = null;
        try 
        {
            rs = RecordStore.openRecordStore("autostartData", false);
            if (rs.getNumRecords() > 0) 
            {
               return false;
            }
        }
        catch (Exception e) 
        {
            // returns true
        }
        finally
        {
            try 
            {
                rs.closeRecordStore();
            }
            catch (Exception e) 
            {
            }         
        }
        return true;
    }
    
}
