/*
 * Shows the help or about text from GameData in a form whose back command returns the display to a
 * stored canvas.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ReturnForm extends Form implements CommandListener {
	public Command backCommand;
	public MainCanvas previousScreen;
	public Midlet midlet;

	/**
	 * isHelp shows helpText; otherwise aboutText is shown.
	 */
	public ReturnForm(String title, boolean isHelp, GameData data) {
		super(title);
		backCommand = new Command("返回", Command.BACK, 2);
		this.setCommandListener(this);
		this.addCommand(backCommand);
		if (isHelp)
			append(data.helpText);
		else
			append(data.aboutText);
	}

	/**
	 * The constructor does not set midlet or previousScreen, so both must be assigned before the
	 * back command arrives; other commands are ignored.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd != backCommand) {
			return;
		}
		Display.getDisplay(midlet).setCurrent(previousScreen);
	}
}
