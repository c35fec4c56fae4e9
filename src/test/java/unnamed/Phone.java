package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.JadProperties;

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

    /**
     * A new instance of the game's MIDlet, made on a thread of its own: a MIDlet binds the thread
     * that makes it to its context.
     */
    public static MIDlet newMidlet() throws Exception
    {
        midlet();
        FutureTask<MIDlet> made = new FutureTask<>(GlideFactorMidlet::new);
        new Thread(made).start();
        return made.get();
    }

    /**
     * Sets an app property of the running suite as its JAD would, or with null removes it.
     */
    public static void setAppProperty(String key, String value) throws Exception
    {
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        Attributes properties = ((JadProperties)jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
        if (value == null)
        {
            properties.remove(new Attributes.Name(key));
        }
        else
        {
            properties.putValue(key, value);
        }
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
