/*
 * Runs the game end to end on the shared emulated phone, as a user would. play opens the main
 * menu, sets the zone, selects Play and waits until the GameScreen shows, the engine has health
 * and the ship has stopped. key taps one game action and waits for the game thread to take it.
 * block puts a Sprite into the level's object list on the ship, so the next frame registers a hit.
 * The tests then read engine, level, ship and score fields to follow scrolling, steering, damage,
 * game over, victory and the return to the menu. The MIDlet outlives each test, so play shows the
 * menu and sets the zone every time.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import code.GlideFactorMidlet;

/**
 * The game's jobs, run as a user runs them: the MIDlet's menu, Play, keys, hits, victory and
 * leaving, on the game thread of a real GameScreen.
 */
public class GameJobsTest
{
    private GameScreen play(int zone) throws Exception
    {
        final GlideFactorMidlet midlet = Phone.midlet();
        midlet.showMain(false);
        midlet.zone = zone;
        // Selects index 0, "Play", and then sends SELECT_COMMAND to the menu just as the List
        // would.
        midlet.menu.setSelectedIndex(0, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
        final GameScreen game = midlet.game;
        assertTrue(Phone.await(() -> Phone.current() == game));
        // Waiting until the ship stops means later position checks start from rest.
        assertTrue(Phone.await(() -> game.engine.health != null && !game.engine.ship.moving));
        return game;
    }

    /**
     * A tap shorter than a frame.
     */
    private void key(GameScreen game, int action) throws Exception
    {
        // The wait on inputPending proves the game thread consumed the tap before the caller reads
        // any state.
        game.keyPressed(game.getKeyCode(action));
        game.keyReleased(game.getKeyCode(action));
        assertTrue(Phone.await(() -> !game.inputPending));
    }

    /**
     * Places a block on the ship, where the next frame draws it.
     */
    private Sprite block(DialogScreen engine)
    {
        // The block is placed at the ship's x and 3 times the ship's level above its y.
        Sprite block = new Sprite(engine.screen, engine.level.blockSprites, engine.ship.shipX, engine.ship.shipY - 3 * engine.ship.getLevel(), 1);
        engine.level.objects.addElement(block);
        return block;
    }

    @Test
    public void startShowsTheMainMenu() throws Exception
    {
        Phone.midlet();
        assertTrue(Phone.await(() -> Phone.current() instanceof List));
        List menu = (List)Phone.current();
        assertEquals("Play", menu.getString(0));
        assertEquals("Controller", menu.getString(1));
        assertEquals("Exit", menu.getString(2));
    }

    @Test
    public void playLoadsTheZoneScrollsAfterTheWaitAndSteers() throws Exception
    {
        GameScreen game = play(2);
        DialogScreen engine = game.engine;
        // Zones count from 0, so zone 2 shows "Zone 3".
        assertEquals("Zone 3", engine.level.hud.message);
        assertTrue(engine.level.goal > 0);
        assertEquals(1, engine.getType());
        // After 5 s the level is still in its opening wait and has not scrolled; only later does
        // progress grow.
        Thread.sleep(5000);
        assertEquals(0, engine.level.progress);
        assertTrue(Phone.await(() -> engine.level.progress > 0));
        assertTrue(game.lastIlluminate > 0);

        int y = engine.ship.shipY;
        key(game, Canvas.UP);
        // One UP tap moves the ship 30 up, and one LEFT tap moves it 20 left.
        assertTrue(Phone.await(() -> engine.ship.shipY == y - 30));
        int x = engine.ship.shipX;
        key(game, Canvas.LEFT);
        assertTrue(Phone.await(() -> engine.ship.shipX == x - 20));
        // Forcing progress to the goal switches the engine to type 2; FIRE then leaves the game
        // screen.
        engine.level.progress = engine.level.goal;
        assertTrue(Phone.await(() -> engine.getType() == 2));
        key(game, Canvas.FIRE);
        assertTrue(Phone.await(() -> Phone.current() != game));
    }

    @Test
    public void hitsTakeHealthUntilGameOverThenAKeyLeavesForTheMenu() throws Exception
    {
        GameScreen game = play(0);
        DialogScreen engine = game.engine;
        engine.level.timeLimit = 0;
        Sprite block = block(engine);
        // The first hit leaves health at 40, removes the block, starts the blow and the penalty,
        // plays a sound, and leaves the level clock at least 1 s old.
        assertTrue(Phone.await(() -> engine.health.health == 40));
        assertTrue(block.removed);
        assertTrue(engine.ship.blowActive);
        assertTrue(engine.ship.isPenaltyActive());
        assertTrue(engine.sound.lastPlayTime > 0);
        assertTrue(System.currentTimeMillis() - engine.level.startTime >= 1000);

        // The shield ignores a second block.
        Sprite shielded = block(engine);
        // While the penalty runs, a second block is not taken and health stays at 40.
        Thread.sleep(500);
        assertEquals(40, engine.health.health);
        assertFalse(shielded.removed);

        // Low health and a cleared penalty start let the third block hit and end the game.
        engine.health.health = 10;
        engine.ship.penaltyStart = 0;
        block(engine);
        assertTrue(Phone.await(() -> engine.getType() == 2));
        assertTrue(engine.health.isDead());
        assertTrue(engine.ship.bigBlowActive);
        assertTrue(engine.level.frozen);
        assertEquals("Game Over", engine.level.hud.message);
        assertFalse(engine.level.won);

        // After game over, FIRE returns to the menu, resets the zone to 0 and stops the game loop.
        key(game, Canvas.FIRE);
        assertTrue(Phone.await(() -> Phone.current() == game.midlet.menu));
        assertEquals(0, game.midlet.zone);
        assertFalse(game.running);
    }

    @Test
    public void victoryIsTimedScoredAndMovesToTheNextZone() throws Exception
    {
        GameScreen game = play(7);
        DialogScreen engine = game.engine;
        engine.level.timeLimit = 0;
        engine.level.progress = engine.level.goal;
        assertTrue(Phone.await(() -> engine.getType() == 2));
        assertTrue(engine.level.won);
        assertEquals("Victory", engine.level.hud.message);
        // Once the level is won, the time text stays the same 300 ms later.
        String time = engine.level.getTimeText();
        Thread.sleep(300);
        assertEquals(time, engine.level.getTimeText());
        assertEquals(-50, engine.ship.targetY);

        key(game, Canvas.FIRE);
        GlideFactorMidlet midlet = game.midlet;
        assertTrue(Phone.await(() -> Phone.current() instanceof ScoreScreen));
        // A win in zone 7 sets the zone back to 0, which the final play(0) confirms by showing
        // "Zone 1".
        assertEquals(0, midlet.zone);
        ScoreScreen scores = (ScoreScreen)Phone.current();
        // The score is finalTime divided by 100 and truncated; for example, 12345 gives 123.
        assertEquals((int)(engine.level.finalTime / 100), scores.scoreValue);
        assertTrue(scores.scores.contains(new Integer(scores.scoreValue)));
        midlet.commandAction(midlet.backCommand, scores);
        assertTrue(Phone.await(() -> Phone.current() == midlet.menu));
        assertEquals("Zone 1", play(0).engine.level.hud.message);
    }
}
