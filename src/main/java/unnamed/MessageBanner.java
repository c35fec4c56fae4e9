package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

//displays messages on the screen by slowly fading them in, and then sliding them into view
//such they come in from the left edge of the screen and stops at the center, waits half a second
//and then exits the right edge of the display
public final class MessageBanner
{
    public Image bgImage;
    public FontRenderer textRenderer;
    public String message;
    public boolean active;
    public int textX;
    public int baseY;
    public int slideSpeed;
    public int slowSpeed;
    public boolean paused;
    public long pauseStartTime;
    public int pauseDuration = 500;
    public int targetX;
    public int textWidth;
    public int charWidth;
    private int pulsePos = 0;
    private int pulseStep = 5;
    private int[] bgPixels;
    public int bgWidth;
    public int bgHeight;
    public BufferCanvas canvas;
    /**
     * The background is copied once into bgPixels and the Image is dropped, so fades work on the
     * pixel array.
     */
    public MessageBanner(BufferCanvas canvas, int y)
    {
        this.canvas = canvas;
        this.baseY = y;
        this.message = "";
        this.textWidth = 0;
        this.charWidth = 20;
        this.slideSpeed = 15;
        this.slowSpeed = 5;
        active = false;
        paused = false;
        
        try
        {
            bgImage = Image.createImage("/images/levels/msgbg.png");
        }
        catch (IOException e)
        {
        }
        bgWidth = bgImage.getWidth();
        bgHeight = bgImage.getHeight();
        bgPixels = new int[bgWidth * bgHeight];
        bgImage.getRGB(bgPixels, 0, bgWidth, 0, 0, bgWidth, bgHeight);
        bgImage = null;

        // Glyph cells are charWidth square, 20x20 pixels.
        textRenderer = new FontRenderer(canvas, "/images/fontimgs/itembig.png", charWidth, charWidth);
    }
    
    public final void dispose()
    {
        bgImage = null;
        bgPixels = null;
        textRenderer.dispose();
        textRenderer = null;
    }
    /**
     * For "GO", textWidth is 40, textX starts at -195, and targetX is 100.
     */
    public final void show(String message)
    {        
        this.message = message;
        
        this.textWidth = this.message.length()*charWidth;
        
        this.textX = -1*textWidth - 155;  
                
        active = true;
        //centre of the 240 pixel wide screen, minus half the text width
        targetX = (canvas.width/2)-textWidth/2;       
    }
    /**
     * pulsePos rises 0 to 200 in steps of 5, then falls back. The banner deactivates on reaching
     * 0, about 80 updates after show, wherever the text is. The step is flipped back to +5, ready
     * for the next show.
     */
    public final void update()
    {  
        
        if(active){
            pulsePos += pulseStep;
                    
            if(pulsePos >= 200)
                pulseStep *= -1;
            else if(pulsePos <= 0)
            {
                pulseStep *= -1;

                active = false;
            }
                   
            PixelFader.apply(bgPixels, pulsePos);
            canvas.drawRgbToScreen(bgPixels, 0, bgWidth, 0, baseY, bgWidth, bgHeight, true);

            slide();
        }
                   
    }
    private void slide()
    {
        //calculate center of screen, check if beyond or is width of line
        
        int centerLow = targetX - (this.textWidth)/2;
        int centerHigh = targetX + (this.textWidth)/2;
        
        // The pause starts only when textX lands exactly on targetX.
        if(textX == targetX && !paused)
        {
            pauseStartTime = System.currentTimeMillis();
            paused = true;
        }
        if(!paused)

        {
            // Moves 15 px per update outside the band from targetX - textWidth/2 to targetX +
            // textWidth/2, and 5 px inside it, so the text lands on targetX.
            if (textX < centerLow || textX >= centerHigh)
                textX += this.slideSpeed;
            else if (textX >= centerLow && textX < centerHigh)
                textX += this.slowSpeed;
           
        }
            //if in center
        else
        {
            long pauseInterval = System.currentTimeMillis() - pauseStartTime;
           
            if(pauseInterval > pauseDuration)
            {
                paused = false;
                // Stepping one pixel off targetX keeps the pause from triggering again.
                textX++;
                
            }
        }
        
            // Text is drawn 20 px below the banner's top.
            textRenderer.drawText(message, textX, baseY+20);

    }
}
