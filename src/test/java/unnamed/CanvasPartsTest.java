/*
 * Checks the canvas parts by driving them directly: HealthBar damage and healing, the BufferCanvas
 * fade-out and fade-in counted in paint calls, PixelFader's alpha clamp, and MessageBanner's
 * slide, pause and end counted in update calls. Each test builds its own 240x320 canvas through
 * canvas() and reads fields or single pixels to judge the result.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CanvasPartsTest
{
    private static BufferCanvas canvas()
    {
        Phone.midlet();
        // The empty braces make an anonymous subclass of BufferCanvas.
        return new BufferCanvas(Image.createImage(240, 320), Image.createImage(240, 320)) {};
    }

    private static int pixel(Image image)
    {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, 0, 0, 1, 1);
        // Reads only the top-left pixel and drops its alpha byte, so only the colour is compared.
        return argb[0] & 0xffffff;
    }

    @Test
    public void healthStaysDeadBelowZeroAndHealsUpToFifty() throws Exception
    {
        HealthBar bar = new HealthBar(canvas());
        // Four hits leave the bar alive and the fifth and sixth make it dead.
        for (int i = 0; i < 4; i++)
        {
            bar.damage();
        }
        assertFalse(bar.isDead());
        bar.damage();
        bar.damage();
        assertTrue(bar.isDead());

        bar = new HealthBar(canvas());
        bar.damage();
        bar.heal();
        bar.heal();
        // One hit followed by two heals stops at 50 rather than going above it.
        assertEquals(50, bar.health);
    }

    @Test
    public void fadeOutEndsAfterNinePaintsAndLeavesItsLastFrame() throws Exception
    {
        BufferCanvas canvas = canvas();
        Image snapshot = Image.createImage(240, 320);
        // A new mutable image starts white and the default Graphics colour is black, so the
        // snapshot is all black.
        snapshot.getGraphics().fillRect(0, 0, 240, 320);
        Graphics shown = Image.createImage(240, 320).getGraphics();
        canvas.startFadeOut(snapshot, 30);
        for (int i = 0; i < 8; i++)
        {
            canvas.paint(shown);
        }
        assertTrue(canvas.fadingOut);
        assertEquals(0xffffff, pixel(canvas.screenImage));
        canvas.paint(shown);
        assertFalse(canvas.fadingOut);
        // The screen stays white through eight paints; the ninth paint ends the fade and shows the
        // black snapshot, and the tenth paints white again.
        assertEquals(0x000000, pixel(canvas.screenImage));
        canvas.paint(shown);
        assertEquals(0xffffff, pixel(canvas.screenImage));
    }

    @Test
    public void fadeInEndsAtTwoHundredForty() throws Exception
    {
        BufferCanvas canvas = canvas();
        // With a step of 80 the level reaches 240 on the third paint, 80 + 80 + 80, which is where
        // the fade ends.
        canvas.startFadeIn(canvas.screenImage, 80);
        canvas.paint(canvas.backGraphics);
        canvas.paint(canvas.backGraphics);
        assertTrue(canvas.fadingIn);
        canvas.paint(canvas.backGraphics);
        assertFalse(canvas.fadingIn);
    }

    @Test
    public void pixelFaderHoldsAlphaWithinRange() throws Exception
    {
        // 300 clamps to 255 and gives alpha 0xff, -5 clamps to 0, and 128 is 0x80; the colour
        // 0x345678 is kept each time and the original alpha 0x12 is dropped.
        int[] argb = {0x12345678};
        PixelFader.apply(argb, 300);
        assertEquals(0xff345678, argb[0]);
        PixelFader.apply(argb, -5);
        assertEquals(0x00345678, argb[0]);
        PixelFader.apply(argb, 128);
        assertEquals(0x80345678, argb[0]);
    }

    @Test
    public void bannerSlidesInPausesAtTheCentreAndEndsAfterItsPulse() throws Exception
    {
        MessageBanner banner = new MessageBanner(canvas(), 80);
        banner.show("Zone 1");
        // "Zone 1" starts at -275 and heads for 60.
        assertEquals(-275, banner.textX);
        assertEquals(60, banner.targetX);
        int updates = 0;
        while (!banner.paused && updates < 80)
        {
            banner.update();
            updates++;
        }
        assertEquals(60, banner.textX);
        banner.update();
        updates++;
        assertEquals(60, banner.textX);
        // Moving the pause start back 501 ms makes the pause read as longer than 500 ms, so the
        // next update ends it and moves the text on by 1 to 61.
        banner.pauseStartTime -= 501;
        banner.update();
        updates++;
        assertFalse(banner.paused);
        assertEquals(61, banner.textX);
        while (updates < 79)
        {
            banner.update();
            updates++;
        }
        // The banner is still active after 79 updates in all and ends on the 80th.
        assertTrue(banner.active);
        banner.update();
        assertFalse(banner.active);

        // two letters land on the centre too
        banner.show("GO");
        for (updates = 0; updates < 40 && !banner.paused; updates++)
        {
            banner.update();
        }
        // A two-letter text stops at 100.
        assertEquals(100, banner.textX);
    }
}
