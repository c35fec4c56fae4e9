package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import code.GlideFactorMidlet;

/**
 * The phone for the tests: MicroEmulator started once in this JVM without a window, with
 * in-memory record stores, hosting the game's MIDlet from the JAD.
 */
public final class Phone
{
    private static GlideFactorMidlet midlet;

    public static synchronized GlideFactorMidlet midlet()
    {
        if (midlet == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--rms", "memory", "--propertiesjad", "GlideFactor.jad", "code.GlideFactorMidlet"});
            midlet = (GlideFactorMidlet)MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static Displayable current()
    {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /**
     * Waits up to ten seconds for the condition's check() to hold.
     */
    public static boolean await(Condition condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.check(); i++)
        {
            Thread.sleep(50);
        }
        return condition.check();
    }

    public interface Condition
    {
        boolean check();
    }
}
