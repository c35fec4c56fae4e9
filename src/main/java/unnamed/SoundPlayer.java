/*
 * Plays bundled MIDI or WAV resources through the media API. Each load realizes and prefetches the
 * new player, so start only has to begin playback. start is throttled so at most one playback
 * begins per two seconds. Media and other errors are printed and swallowed instead of being passed
 * to the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Holds one Player at a time. Each playMidi or playWav call replaces player and closes the one
 * before, and release closes the current one.
 */
public final class SoundPlayer
{    
    public Player player;
    public long lastPlayTime;
    public int minIntervalMs;
    public boolean canPlay = true;
       
    public SoundPlayer()
    {
        lastPlayTime = 0;
        minIntervalMs = 2000;
    }
    public final void playMidi(String resource)
    {
        try
        {
            InputStream is = getClass().getResourceAsStream(resource);
            Player previous = player;
            // The previous player is closed only after the new one is created, so a failed load
            // keeps the old player in place.
            player = Manager.createPlayer(is, "audio/midi");
            if (previous != null)
                previous.close();
            // realize and prefetch run here so that the loading work is done before start.
            player.realize();
            player.prefetch();
        }
        catch (MediaException me){
            System.out.println("Media ex");
        } 
        catch (IOException ioe){
            System.out.println("IO ex");
        }
        catch (Exception e)
        {
            System.out.println("Media ex");
        }
    }
    public final void playWav(String wavName)
    {
        try
        {
            InputStream is = getClass().getResourceAsStream(wavName);
            Player previous = player;
            player = Manager.createPlayer(is, "audio/x-wav");
            if (previous != null)
                previous.close();
            player.realize();
            player.prefetch();
         }
         catch (MediaException me){
            System.out.println("Media ex");
         } 
         catch (IOException ioe){
            System.out.println("IO ex");
         }
         catch (Exception e)
         {
             System.out.println("Media ex");
         }
    }    
    public final void start() 
    {
        // Example with the 2000 ms interval: a start at 10000 ms plays, one at 11500 ms is skipped
        // and one at 12100 ms plays. Skipped calls do not move lastPlayTime.
        throttle();
        try
        {
            // throttle sets canPlay on every call, so it reflects only the most recent decision.
            if(canPlay)
                player.start();
        }
        catch (MediaException me)
        {
            System.out.println("Media ex");
        } 
        catch (Exception e)
        {
            System.out.println("Media ex");
        }
    }
    private void throttle()             
    {
            long now = System.currentTimeMillis();
            if (now - lastPlayTime < minIntervalMs) {
                canPlay = false;
            } else {
                lastPlayTime = System.currentTimeMillis();
                canPlay = true;
            }
    }
    public final void release()
    {
        try{
            player.close();
        }
        catch (Exception e)
        {
            System.out.println("Media ex");
        }
    }
}
