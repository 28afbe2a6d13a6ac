/*
 * Stand-in for the phone's contact picker, the device program that takes a JSR 211 "select"
 * invocation of "searchoptions:" (see Registry.invoke). It shows the contacts of the PIM stand-in
 * in a List on the display; Select answers OK with {"accept_event", <the contact's family name>},
 * Back answers CANCELLED, and the screen shown before comes back.
 */
package javax.microedition.content;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import org.microemu.MIDletBridge;

final class ContactPicker implements CommandListener {
    private final Invocation invocation;
    private final Display display;
    private final Displayable previous;
    private final Vector familyNames = new Vector();

    ContactPicker(Invocation invocation) throws ContentHandlerException {
        this.invocation = invocation;
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        previous = display.getCurrent();
        List list = new List("Contacts", List.IMPLICIT);
        try {
            ContactList contacts = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            for (Enumeration e = contacts.items(); e.hasMoreElements();) {
                Contact contact = (Contact) e.nextElement();
                String[] name = contact.countValues(Contact.NAME) > 0 ? contact.getStringArray(Contact.NAME, 0) : new String[5];
                String given = name[Contact.NAME_GIVEN] == null ? "" : name[Contact.NAME_GIVEN] + " ";
                list.append(given + (name[Contact.NAME_FAMILY] == null ? "" : name[Contact.NAME_FAMILY]), null);
                familyNames.addElement(name[Contact.NAME_FAMILY]);
            }
            contacts.close();
        } catch (PIMException e) {
            throw new ContentHandlerException("the contacts cannot be read: " + e.getMessage());
        }
        list.addCommand(new Command("Back", Command.BACK, 1));
        list.setCommandListener(this);
        display.setCurrent(list);
    }

    public void commandAction(Command command, Displayable shown) {
        int chosen = ((List) shown).getSelectedIndex();
        display.setCurrent(previous);
        if (command == List.SELECT_COMMAND && chosen >= 0) {
            invocation.setArgs(new String[] { "accept_event", (String) familyNames.elementAt(chosen) });
            invocation.finish(Invocation.OK);
        } else {
            invocation.finish(Invocation.CANCELLED);
        }
    }
}
