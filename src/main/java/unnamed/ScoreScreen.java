/*
 * A BufferCanvas that records one score: loadScores writes scoreValue to the "racer_score_db"
 * LockStore and then takes the store's scores vector. startThread starts a thread on this object's
 * run at most once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ScoreScreen extends BufferCanvas implements Runnable
{
    public LockStore scoreStore;
    public Vector scores;
    public int scoreValue;
    public Image background;
    public Thread thread;
    public boolean started = false;

    public ScoreScreen(Image backImage, Image screenImage)
    {
        super(backImage,screenImage);
        scores = new Vector(10);   
        scoreStore = new LockStore("racer_score_db");
 
    }
            
    /**
     * scoreValue must be set before the call. The vector is taken after close and replaces the
     * empty one made by the constructor.
     */
    public final void loadScores()
    {
        scoreStore.open();

        //save the passed in score
        scoreStore.save(this.scoreValue);
        
        scoreStore.close();
        this.scores = scoreStore.scores;
    }
    public final void startThread()
    {
        if(thread == null)
        {
            started = true;                    

            thread = new Thread(this);
            thread.start();
        }   
    }                
    public synchronized void run()
    {
    }        
}
