/*
 * Keeps two mutable off-screen images of 240×320: a back buffer, and a screen buffer that paint
 * draws to the display. After each normal paint the back buffer is copied onto the screen buffer,
 * so subclasses draw a frame's static layer into the back buffer and its moving parts onto the
 * screen buffer between paints. startFadeIn and startFadeOut copy an image's pixels into an int
 * array. On each frame, paint passes that array and a stepped level to PixelFader.apply and draws
 * it over the screen buffer, until the level passes its end value.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BufferCanvas extends Canvas
{
    public StringBuffer buffer;
    public Image screenImage;
    public Image backImage;
    public Graphics screenGraphics;
    public Graphics backGraphics;
    public boolean fadingOut;
    public boolean fadingIn;
    /**
     * Level passed to PixelFader.apply. It moves by fadeStep on each paint, down from 255 when
     * fading out or up from 0 when fading in.
     */
    private int fadeLevel = 0;
    private int fadeStep;
    /**
     * Pixel copy of the image being faded, width×height ints in row order. It is set back to null
     * when a fade ends, so the array can be collected.
     */
    private int[] fadeSnapshot;
    public int frameCounter = 0;
    public int width;
    public int height;
    public int savedScreenColor;
    public int savedBackColor;

    /**
     * Both images must be mutable, since getGraphics throws IllegalStateException on immutable
     * ones. width and height are fixed at 240×320 whatever the display size.
     */
    public BufferCanvas(Image backImage, Image screenImage)
    {
            
        setFullScreenMode(true);
        this.width = 240;
        this.height = 320;
        //setup back buffer
        this.backImage = backImage;
        this.backGraphics = this.backImage.getGraphics();
        backGraphics.setColor(0xffffff);
        backGraphics.fillRect(0, 0, width, height);        
            
        //setup display buffer
        this.screenImage = screenImage;
        this.screenGraphics = this.screenImage.getGraphics();
        screenGraphics.setColor(0xffffff);
        screenGraphics.fillRect(0, 0, width, height); 
            
        fadingOut = false;
        fadingIn = false;
        fadeStep = 5;
            
        fadeSnapshot = null;
            
        System.gc();
    }
    /**
     * Works like the two-image constructor, but fills both buffers black when black is true and
     * white otherwise.
     */
    public BufferCanvas(Image backImage, Image screenImage, boolean black)
    {
            
        setFullScreenMode(true);
        this.width = 240;
        this.height = 320;
        //setup back buffer
        this.backImage = backImage;
        this.backGraphics = this.backImage.getGraphics();
        if(black)
            backGraphics.setColor(0x000000);
        else
            backGraphics.setColor(0xffffff);
        backGraphics.fillRect(0, 0, width, height);        
            
        //setup display buffer
        this.screenImage = screenImage;
        this.screenGraphics = this.screenImage.getGraphics();
        if(black)
            screenGraphics.setColor(0x000000);
        else
            screenGraphics.setColor(0xffffff);
        screenGraphics.fillRect(0, 0, width, height); 
            
        fadingOut = false;
        fadingIn = false;
        fadeStep = 5;
            
        fadeSnapshot = null;
            
        System.gc();
    }
    public void paint(Graphics g)
    {
        boolean cleared;
        frameCounter++;
                
        // Stays true except on the paint that ends a fade. It decides whether the back buffer is
        // copied over the screen buffer at the end of paint.
        cleared = true;
            
        //fade step
        if(fadingOut)
        {
            // fadeStep is negative here. With step 30 the level runs 225, 195, … 15, -15, so the
            // fade ends on the ninth paint.
            fadeLevel += fadeStep;
            PixelFader.apply(fadeSnapshot, fadeLevel);
            drawRgbToScreen(fadeSnapshot, 0, width, 0, 0, width, height, true);
                    
            if(fadeLevel <= 0)
            {
                fadingOut = false;
                // The last faded frame is left on the screen buffer instead of being overwritten
                // by the back buffer, so it stays shown until something draws over it.
                cleared = false;
                    
                fadeSnapshot = null;                    
                System.gc();
            }
        }
        else if(fadingIn)
        {
            fadeLevel += fadeStep;
            PixelFader.apply(fadeSnapshot, fadeLevel);
            drawRgbToScreen(fadeSnapshot, 0, width, 0, 0, width, height, true);
                    
            // A fade-in ends once the level reaches 240. With step 30 that is the eighth paint
            // (30, 60, … 240).
            if(fadeLevel >= 240)
            {
                fadingIn = false;
                cleared = false;
                    
                fadeSnapshot = null;                    
                System.gc();
            }
        }

        g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            
        frameCounter = 0;            
        // Prepares the next frame: the screen buffer restarts from the back buffer's contents, so
        // anything drawn only on the screen buffer lasts one frame.
        if(cleared)
            screenGraphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);        
    }
    //captures the snapshot's pixels and starts fading them in
    public final void startFadeIn(Image snapshot, int step)
    {
        // snapshot must be at least width×height, or getRGB throws IllegalArgumentException.
        // Copying the pixels means later drawing on snapshot does not change the fade, and any
        // fade already running is replaced.
        fadeSnapshot = new int[width * height];
        snapshot.getRGB(fadeSnapshot, 0, width, 0, 0, width, height);
        fadingIn = true;
            
        fadeLevel = 0;            
        fadeStep = step;
            
    }
    //captures the snapshot's pixels and starts fading them out
    public final void startFadeOut(Image snapshot, int step)
    {
        fadeSnapshot = new int[width * height];
        snapshot.getRGB(fadeSnapshot, 0, width, 0, 0, width, height);
        fadingOut = true;
            
        fadeLevel = 255;            
        // Stored negated, so paint can add fadeStep in both fade directions.
        fadeStep = step * -1;
            
    }
    //buffer operations
    public final void drawToScreen(Image img, int x, int y)
    {
        screenGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);    
    }
    public final void drawText(String text, int x, int y)
    {
        screenGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);    
    }
    public final void drawToBackBuffer(Image img, int x, int y)
    {
        backGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);    
    }
    public final void fillBackground(int color)
    {
        backGraphics.setColor(color);
        // The buffer's width and height, not the device size.
        backGraphics.fillRect(0, 0, width, height);    
    }
    //drawing operations
    public final void drawRgbToScreen(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha)
    {
        screenGraphics.drawRGB(rgbData, offset, scanLength, x, y, width, height, processAlpha);                
    }    
    //clipping
    public final void setClip(int x, int y, int width, int height)
    {
        screenGraphics.setClip(x, y, width, height);            
    }        
    public final void resetClip()
    {
        // Uses the canvas's reported size, which in full-screen mode can differ from the 240×320
        // buffer fields.
        screenGraphics.setClip(0, 0, getWidth(), getHeight());
    }
    //color manipulation methods
    public final void setBackColor(int r, int g, int b)
    {
        // Only one color is saved per buffer, so two calls before restoreBackColor lose the first
        // original color.
        savedBackColor = backGraphics.getColor();
        backGraphics.setColor(r, g, b);            
    }
    public final void restoreBackColor()
    {
        backGraphics.setColor(savedBackColor);
    }
    public final void setScreenColor(int r, int g, int b)
    {
        // Uses the same single-level save as setBackColor, for the screen buffer.
        savedScreenColor = screenGraphics.getColor();
        screenGraphics.setColor(r, g, b);            
    }
    public final void restoreScreenColor()
    {
        screenGraphics.setColor(savedScreenColor);
    }
    public final void fillScreenRect(int x, int y, int width, int height)
    {
        screenGraphics.fillRect(x, y, width, height);
    }
    public final void drawScreenRect(int x, int y, int width, int height)
    {
        screenGraphics.drawRect(x, y, width, height);
    }
    public final void fillBackRect(int x, int y, int width, int height)
    {
        backGraphics.fillRect(x, y, width, height);
    }
    public final void fillScreenArc(int x, int y, int width, int height, int angle, int end)
    {
        screenGraphics.fillArc(x, y, width, height, angle, end);
    }
    public final void fillBackArc(int x, int y, int width, int height, int angle, int end)
    {
        backGraphics.fillArc(x, y, width, height, angle, end);
    }
    public final void drawScreenArc(int x, int y, int width, int height, int angle, int end)
    {
        screenGraphics.drawArc(x, y, width, height, angle, end);
    }
    public final void drawBackArc(int x, int y, int width, int height, int angle, int end)
    {
        backGraphics.drawArc(x, y, width, height, angle, end);
    }
    /**
     * Hook for subclasses to free resources; it does nothing here.
     */
    public void cleanup()
    {
    }

}
