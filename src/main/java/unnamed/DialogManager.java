/*
 * Shows blocking LCDUI dialogs for scripts: text entry boxes, option lists, alerts and
 * confirmations. showDialog picks the dialog by operation name, and the private builders create a
 * TextBox or List. showAndWait puts the dialog on screen and polls until commandAction records the
 * user's choice in the shared result field. There is one shared instance and one result field, so
 * dialogs run one at a time, and after each one the canvas is shown again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DialogManager implements CommandListener {

    /**
     * commandAction matches commands by reference, so these fields must hold the exact objects
     * added to the dialog being shown.
     */
    private static Command okCommand = new Command("Ok", Command.OK, 1);
    private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    /**
     * Outcome of the current dialog: 0 while waiting, 1 after OK, 2 after cancel or alert
     * dismissal; isOkPressed reads it afterwards.
     */
    private int result = 0;

    public static DialogManager instance = new DialogManager();

    /**
     * Returns null for an unknown operation; the three text operations differ only in the input
     * constraint passed on.
     */
    public static ScriptVariant showDialog(String operation, ScriptVariant[] args, AppController controller) {
        if ("enternumber".equals(operation)) {
            ArgValidator.validate(args, 1, 2, "dialog", operation);
            return new ScriptVariant(instance.enterText(args, controller, TextField.NUMERIC));
        } else if ("enterphonenumber".equals(operation)) {
            ArgValidator.validate(args, 1, 2, "dialog", operation);
            return new ScriptVariant(instance.enterText(args, controller, TextField.PHONENUMBER));
        } else if ("enterstring".equals(operation)) {
            ArgValidator.validate(args, 1, 2, "dialog", operation);
            return new ScriptVariant(instance.enterText(args, controller, TextField.ANY));
        } else if ("listselection".equals(operation)) {
            ArgValidator.validate(args, 3, 3, "dialog", operation);
            return new ScriptVariant(instance.selectFromList(args, controller));
        }
        return null;
    }

    /**
     * Returns the typed text after OK and the string -1 otherwise. Numeric and phone entry allow
     * 25 characters and free text allows 255; an initial value longer than that limit makes the
     * TextBox constructor throw.
     */
    private String enterText(ScriptVariant[] args, AppController controller, int constraints) {
        String s = "-1";
        String title = args[0].toString();
        String value = "";
        if (args.length > 1) {
            value = args[1].toString();
        }
        int maxLength = 25;
        if (constraints == TextField.ANY) {
            maxLength = 255;
        }
        TextBox dlg = new TextBox(title, value, maxLength, constraints);
        dlg.addCommand(okCommand);
        dlg.addCommand(cancelCommand);
        showAndWait(controller, dlg);
        if (result == 1) {
            s = dlg.getString();
        }
        return s;
    }

    /**
     * The arguments are title, preselection and an options string; returns the key of the chosen
     * row, or -1 after cancel or when no row is selected.
     */
    private String selectFromList(ScriptVariant[] args, AppController controller) {
        String title = args[0].toString();
        String selectedKey = args[1].toString();
        String options = args[2].toString();
        Vector keys = new Vector();
        Vector values = new Vector();
        int selectedIndex = parseOptions(options, keys, values, selectedKey);
        int count = values.size();
        String[] choices = new String[count];
        for (int i = 0; i < count; i++) {
            choices[i] = (String) values.elementAt(i);
        }
        // The IMPLICIT type means picking a row fires the select command, which is set to
        // okCommand so a pick counts as OK.
        List dlg = new List(title, Choice.IMPLICIT, choices, null);
        if (selectedIndex > -1) {
            dlg.setSelectedIndex(selectedIndex, true);
        }
        dlg.setSelectCommand(okCommand);
        dlg.addCommand(cancelCommand);
        showAndWait(controller, dlg);
        String s = "-1";
        if (result == 1) {
            int selected = dlg.getSelectedIndex();
            if (selected > -1) {
                s = (String) keys.elementAt(selected);
            }
        }
        return s;
    }

    /**
     * Fills keys and values in parallel from comma-separated key:value pairs and returns the index
     * whose value text equals selectedKey, or -1. Example: "a:One,b:Two" with selectedKey "Two"
     * gives keys a,b and values One,Two, and returns 1. An empty string yields no rows; a pair
     * without a colon, a colon after the next comma, or a trailing comma throws DetailedException.
     */
    private static int parseOptions(String options, Vector keys, Vector values, String selectedKey) {
        int selectedIndex = -1;
        int startIndex = 0;
        boolean more = true;
        if (options.length() > 0) {
            for (int i = 0; more; i++) {
                int endIndex = options.indexOf(',', startIndex);
                int midIndex = options.indexOf(':', startIndex);
                if (midIndex <= -1) {
                    throw new DetailedException(new ErrorInfo("Invalid argument - format should be key:value[,key:value]", "dialog.listselection", 3));
                }
                if (endIndex == -1) {
                    endIndex = options.length();
                    more = false;
                }
                if (midIndex > endIndex) {
                    throw new DetailedException(new ErrorInfo("Invalid argument - format should be key:value[,key:value]", "dialog.listselection", 3));
                }
                String key = options.substring(startIndex, midIndex);
                String value = options.substring(midIndex + 1, endIndex);
                if (value.equals(selectedKey)) {
                    selectedIndex = i;
                }
                keys.addElement(key);
                values.addElement(value);
                startIndex = endIndex + 1;
            }
        }
        return selectedIndex;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            result = 1;
        } else if (c == cancelCommand || c == Alert.DISMISS_COMMAND) {
            result = 2;
        }
    }

    public final void showAlert(String text, String caption, AppController controller) {
        Alert dlg = new Alert(caption, text, null, AlertType.INFO);
        dlg.setTimeout(Alert.FOREVER);
        showAndWait(controller, dlg);
    }

    public final void showConfirm(String text, String caption, AppController controller, String okTitle, String cancelTitle) {
        Alert dlg = new Alert(caption, text, null, AlertType.INFO);
        // The confirm's own labels replace the shared commands only while it is shown.
        Command sharedOk = okCommand, sharedCancel = cancelCommand;
        // Fresh commands carry the caller's labels; because commandAction compares identity, they
        // must be stored in the shared fields and not only added to the alert.
        okCommand = new Command(okTitle, Command.OK, 1);
        cancelCommand = new Command(cancelTitle, Command.CANCEL, 2);
        dlg.addCommand(okCommand);
        dlg.addCommand(cancelCommand);
        dlg.setTimeout(Alert.FOREVER);
        showAndWait(controller, dlg);
        okCommand = sharedOk;
        cancelCommand = sharedCancel;
    }

    /**
     * Blocks the calling thread, checking every 200 ms, until commandAction sets a nonzero result;
     * result is reset first so an earlier answer cannot end the wait at once.
     */
    private void showAndWait(AppController controller, Displayable d) {
        d.setCommandListener(this);
        result = 0;
        Display.getDisplay(controller.midlet).setCurrent(d);
        while (result == 0) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                // do nothing
            }
        }
        PageLoader.showCanvas();
    }

    public static final DialogManager getInstance() {
        return instance;
    }


    public final boolean isOkPressed() {
        if (result == 1) {
            return true;
        }
        return false;
    }
}
