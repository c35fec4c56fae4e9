/*
 * Runs the game loop on its own thread on top of BufferCanvas. Each frame it may turn on the
 * backlight, has the DialogScreen render, passes it the latest key and repaints, then sleeps to
 * hold about 90 ms per frame. Key events arrive on the UI thread and are only stored; the loop
 * consumes them. When the dialog's type reads 0 after a key, the loop stops, fades the screen out
 * and returns to the main menu, and cleanup runs once the loop ends.
 */
package unnamed;

import code.GlideFactorMidlet;

import javax.microedition.lcdui.Image;

public final class GameScreen extends BufferCanvas implements Runnable
{
    /**
     * Starts at 0, so the first frame always calls illuminate.
     */
    public long lastIlluminate;
    public long illuminateInterval = 10000;
    public GlideFactorMidlet midlet;
    public DialogScreen engine;
    public Engine controller;
    public Thread gameThread;
    public boolean running;
    public long frameStart;
    public long frameEnd;
    public int frameDelay;
    public int steerInput;
    public boolean inputPending;
    public int neutralKey = -2612;

    public GameScreen(GlideFactorMidlet midlet,Image backImage, Image screenImage)
    {
        super(backImage,screenImage);
        this.midlet = midlet;
        this.controller = this.midlet.getController();
        this.engine = new DialogScreen(this,controller,midlet.getStorage());
        this.frameDelay = 90;
    }
    public final void start()
    {
        if(gameThread == null)
            gameThread = new Thread(this);
        running = true;
        gameThread.start();
        System.out.println("Thread started");
    }

    public final void cleanup()
    {
        super.cleanup();
        engine.dispose();
        engine = null;
        System.gc();
    }
    /**
     * The back buffer is filled white first, so between fade frames paint restores a white screen.
     * The loop blocks the game thread until paint, on the UI thread, clears fadingOut; with step
     * 30 that takes nine paints, at least about 400 ms.
     */
    private void transitionTo(int fadeOutStep)
    {
        setBackColor(255,255,255);
        fillBackRect(0,0,width,height);
        restoreBackColor();
                
        startFadeOut(screenImage, fadeOutStep);
        while(fadingOut)
        {
            repaint();                    
            try
            {
                Thread.sleep(45);
            }
            catch(Exception e)
            {
            }
        }                
    } 
    public final void run()
    {
        engine.onUpdate();
        // The thread check lets a replaced thread object end its loop even while running is true.
        while(Thread.currentThread() == gameThread && running)
        {
            frameStart = System.currentTimeMillis();                    

            maybeIlluminate();
            engine.render();

            handleInput();     
                    
            //paint buffer
            repaint();
            frameEnd = System.currentTimeMillis();            
                    
            //check elapsed time, if target delay hasn't been reached, wait
            waitFrame();    
        }
        cleanup();                
    } 
    private void maybeIlluminate()
    {    
        if( frameStart - this.lastIlluminate > illuminateInterval)
        {
            midlet.illuminate(60);
            lastIlluminate = frameStart;
        }

    }        
    private boolean waitFrame()
    {
        // Example: with frameDelay 90 and a frame that took 30 ms, the thread sleeps 60 ms. A
        // frame of 90 ms or more gets no sleep and instead forces the pending repaint through.
        int elapsed = (int)(frameEnd - frameStart);
        if (elapsed < frameDelay)
        {
            // wait for next frame
            try
            {
                Thread.sleep(frameDelay - elapsed);
            }
            catch (InterruptedException e)
            {
                return false;
            }
    	}
        else
        {
            this.serviceRepaints();
            return false;
        }
    	return true;
    }       
    private void handleInput()
    {
        if(inputPending)
        {
            engine.handleKey(steerInput); 
            switch(this.engine.getType())
            {
                case 0:
                    running = false;
                    // running is cleared first so the loop exits after this frame. The fade runs
                    // here on the game thread before the main screen is shown.
                    transitionTo(30); 
                    midlet.showMain(true);
                    break;                    
            }
            // Each press is handled once, on the first frame after it arrives; a second press
            // before that frame replaces the first.
            inputPending = false;                    
        }
    }
    public final void keyPressed(int key)
    {
        inputPending = true;
        steerInput = key;
    }
    public final void keyReleased(int key)
    {
        // A key still waiting for its frame is kept, so a tap shorter than a frame still counts.
        if(!inputPending)
            steerInput = neutralKey;
    }
}
