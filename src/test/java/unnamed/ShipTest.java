/*
 * Drives Ship's key handling, explosions and penalty timer against a real Level, asserting on the
 * fields they change. at() rebuilds both objects, so a test can call it again to start over;
 * shipIndex holds row * 13 + col.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShipTest
{
    private Ship ship;
    private Level level;

    /**
     * A ship at column col of row 0, racing at speed.
     */
    private void at(int col, int speed)
    {
        Phone.midlet();
        BufferCanvas canvas = new BufferCanvas(Image.createImage(240, 320), Image.createImage(240, 320)) {};
        ship = new Ship(canvas);
        level = new Level(canvas, 0);
        // Links the ship to this level, so the asserts on speedState and tension see what
        // handleKey changed.
        ship.raceState = level;
        ship.shipIndex = col;
        level.speedState = speed;
    }

    private void press(int action)
    {
        // Goes through the canvas's key code for the action, so handleKey gets the value a key
        // press of that action gives.
        ship.handleKey(ship.canvas.getKeyCode(action));
    }

    @Test
    public void rowsStayWithinZeroToSeven() throws Exception
    {
        at(6, 300);
        press(Canvas.DOWN);
        assertEquals(6, ship.shipIndex);
        for (int i = 0; i < 8; i++)
        {
            press(Canvas.UP);
        }
        // Eight UPs from row 0 stop at row 7: 7 * 13 + 6 = 97.
        assertEquals(7 * 13 + 6, ship.shipIndex);
        press(Canvas.DOWN);
        assertEquals(6 * 13 + 6, ship.shipIndex);
    }

    @Test
    public void columnsNeverReachTheEdges() throws Exception
    {
        at(2, 500);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        // The second LEFT is refused at column 1, and the speed stays 500.
        assertEquals(1, ship.shipIndex);
        assertEquals(500, level.speedState);

        at(10, 100);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        assertEquals(11, ship.shipIndex);
        assertEquals(100, level.speedState);
    }

    @Test
    public void edgeKeysSwitchSpeedTiers() throws Exception
    {
        // At column 11 LEFT drops 400 or 500 to 300; at column 1 LEFT drops 300 to 100 with
        // tension 1, and RIGHT lifts 100 or 200 to 300; at column 11 RIGHT lifts 300 to 400 with
        // tension -1.
        at(11, 400);
        press(Canvas.LEFT);
        assertEquals(11, ship.shipIndex);
        assertEquals(300, level.speedState);
        at(11, 500);
        press(Canvas.LEFT);
        assertEquals(11, ship.shipIndex);
        assertEquals(300, level.speedState);

        at(1, 300);
        press(Canvas.LEFT);
        assertEquals(1, ship.shipIndex);
        assertEquals(100, level.speedState);
        assertEquals(1, level.tension);

        at(1, 100);
        press(Canvas.RIGHT);
        assertEquals(1, ship.shipIndex);
        assertEquals(300, level.speedState);
        at(1, 200);
        press(Canvas.RIGHT);
        assertEquals(1, ship.shipIndex);
        assertEquals(300, level.speedState);

        at(11, 300);
        level.tension = 5;
        press(Canvas.RIGHT);
        assertEquals(11, ship.shipIndex);
        assertEquals(400, level.speedState);
        assertEquals(-1, level.tension);
    }

    @Test
    public void keysAreIgnoredOnceTheBigExplosionStarts() throws Exception
    {
        at(6, 300);
        ship.startBigExplosion();
        press(Canvas.UP);
        press(Canvas.LEFT);
        assertEquals(6, ship.shipIndex);
    }

    @Test
    public void theSmallExplosionEndsAndCanPlayAgain() throws Exception
    {
        at(6, 300);
        for (int run = 0; run < 2; run++)
        {
            ship.startExplosion();
            // Capped at 30 updates so a blast that never ends fails the assert instead of looping;
            // the second run shows startExplosion works again.
            for (int i = 0; i < 30 && ship.blowActive; i++)
            {
                ship.update();
            }
            assertFalse(ship.blowActive);
        }
    }

    @Test
    public void theBigExplosionEndsAndThenNothingIsDrawn() throws Exception
    {
        at(6, 300);
        ship.startBigExplosion();
        for (int i = 0; i < 22; i++)
        {
            ship.update();
        }
        // The blast ends on exactly the 23rd update.
        assertFalse(ship.bigBlowDone);
        ship.update();
        assertTrue(ship.bigBlowDone);
        ship.targetX = 50;
        ship.update();
        // After the blast, shipX stays at 106 instead of following targetX.
        assertEquals(106, ship.shipX);
    }

    @Test
    public void thePenaltyLastsItsTime() throws Exception
    {
        at(6, 300);
        assertFalse(ship.isPenaltyActive());
        ship.startPenalty();
        assertTrue(ship.isPenaltyActive());
        // Moves the start back by a full penaltyTime, so the penalty ends without waiting.
        ship.penaltyStart -= ship.penaltyTime;
        assertFalse(ship.isPenaltyActive());
    }
}
