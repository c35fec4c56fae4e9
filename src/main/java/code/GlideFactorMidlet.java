package code;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.ControllerScreen;
import unnamed.Engine;
import unnamed.GameScreen;
import unnamed.Level;
import unnamed.ScoreScreen;
import unnamed.SettingsStore;

/**
 * Starts the game: the main menu, one controller Engine for player 1, and the zone that Play
 * starts. A won zone moves zone on and shows the score screen before the menu.
 */
public class GlideFactorMidlet extends MIDlet implements CommandListener
{
    public Display display;
    public List menu;
    public Command backCommand;
    public Engine controller;
    public GameScreen game;
    public ScoreScreen scoreScreen;
    /**
     * The zone Play starts, 0..7.
     */
    public int zone = 0;

    public GlideFactorMidlet()
    {
        controller = new Engine(1);
        backCommand = new Command("Back", Command.BACK, 1);
    }

    public void startApp()
    {
        display = Display.getDisplay(this);
        if (menu == null)
        {
            menu = new List("Main menu", List.IMPLICIT, new String[] {"Play", "Controller", "Exit"}, null);
            menu.setCommandListener(this);
        }
        if (display.getCurrent() == null)
        {
            showMain(false);
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public final Engine getController()
    {
        return controller;
    }

    public final SettingsStore getStorage()
    {
        return SettingsStore.getInstance(this);
    }

    public final void illuminate(int duration)
    {
        display.flashBacklight(duration);
    }

    /**
     * fromGame is true when a game is left. A won zone then moves zone on, after the last back
     * to the first, and the score screen comes first.
     */
    public final void showMain(boolean fromGame)
    {
        if (fromGame && game != null)
        {
            Level level = game.engine.level;
            game = null;
            if (level.won)
            {
                zone = (zone + 1) % 8;
                showScores((int)(level.finalTime / 100));
                return;
            }
        }
        scoreScreen = null;
        display.setCurrent(menu);
    }

    private void showScores(int time)
    {
        scoreScreen = new ScoreScreen(Image.createImage(240, 320), Image.createImage(240, 320));
        scoreScreen.scoreValue = time;
        scoreScreen.loadScores();
        // The saved times, lowest first, in seconds with one decimal.
        scoreScreen.backGraphics.setColor(0x000000);
        scoreScreen.backGraphics.drawString("Best times", 20, 10, 0);
        Vector scores = scoreScreen.scores;
        for (int i = 0; i < scores.size() && i < 12; i++)
        {
            int tenths = ((Integer)scores.elementAt(i)).intValue();
            scoreScreen.backGraphics.drawString((i + 1) + ".  " + (tenths / 10) + "." + (tenths % 10) + " s", 20, 40 + i * 20, 0);
        }
        scoreScreen.drawToScreen(scoreScreen.backImage, 0, 0);
        scoreScreen.startThread();
        // BufferCanvas is full screen, which would hide the Back command.
        scoreScreen.setFullScreenMode(false);
        scoreScreen.addCommand(backCommand);
        scoreScreen.setCommandListener(this);
        display.setCurrent(scoreScreen);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == backCommand)
        {
            showMain(false);
        }
        else if (c == List.SELECT_COMMAND)
        {
            switch (menu.getSelectedIndex())
            {
            case 0:
                game = new GameScreen(this, Image.createImage(240, 320), Image.createImage(240, 320));
                display.setCurrent(game);
                game.start();
                break;
            case 1:
                new ControllerScreen(this).show();
                break;
            case 2:
                destroyApp(true);
                notifyDestroyed();
                break;
            }
        }
    }
}
