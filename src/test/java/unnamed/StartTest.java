package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startShowsTheMainMenu() throws Exception
    {
        Phone.midlet();
        assertTrue(Phone.await(new Phone.Condition() { public boolean check() { return Phone.current() instanceof List; } }));
        List menu = (List)Phone.current();
        assertEquals(3, menu.size());
        assertEquals("Play", menu.getString(0));
        assertEquals("Controller", menu.getString(1));
        assertEquals("Exit", menu.getString(2));
    }
}
