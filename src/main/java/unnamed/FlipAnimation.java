/*
 * Draws one of two images on a BufferCanvas's screen buffer. When flipped is set, the image
 * alternates with the parity of frameCounter, which nextFrame advances. Otherwise enabled selects
 * the second image and disabled selects the first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FlipAnimation
{
    public Image[] frames;
    public boolean enabled;
    public boolean flipped;
    public int frameCounter;
    public BufferCanvas canvas;
    /**
     * Copies only the first two entries of frames into a new two-slot array, so frames must hold
     * at least two.
     */
    public FlipAnimation(BufferCanvas c,Image[] frames)
    {
        this.enabled = false;
        this.flipped = false;
        this.frameCounter = 0;
            
        this.frames = new Image[2];
        this.frames[0] = frames[0];
        this.frames[1] = frames[1];
            
        this.canvas = c;
    }
    /**
     * Leaves canvas null, so canvas and both frames must be assigned before draw is called.
     */
    public FlipAnimation()
    {
        this.frames = new Image[2];
        this.enabled = false;
        this.flipped = false;
        this.frameCounter = 0;        
    }
    public final void flip()
    {
        // No method here clears flipped, so once it is set, draw keeps alternating.
        flipped = true;
    }
    public final void nextFrame()
    {
        frameCounter += 1;
        System.out.println(frameCounter);
    }
    public final void draw(int x, int y)
    {
        if(this.enabled)
        {
            //check if flipped on
            if(this.flipped)
            {
                // Even counts show frames[1] and odd counts show frames[0]: counter 0 draws the
                // second image, 1 draws the first.
                if(this.frameCounter % 2 == 0)
                    canvas.drawToScreen(frames[1], x, y);
                else
                    canvas.drawToScreen(frames[0], x, y);
            }
            else
            {
                 canvas.drawToScreen(frames[1], x, y);
            }
        }
        else
        {
            //check if flipped on
            if(this.flipped)
            {
                if(this.frameCounter % 2 == 0)
                    canvas.drawToScreen(frames[1], x, y);
                else
                    canvas.drawToScreen(frames[0], x, y);
            }
            else
            {
                 canvas.drawToScreen(frames[0], x, y);
            }
        }
    }
    public final void clearFrames()
    {
        frames[0] = null;
        frames[1] = null;
    }
    public final void enable()
    {
        this.enabled = true;
    }
    public final void disable()
    {
        this.enabled = false;
    }                    
}
