/*
 * Tests Level's parsing of level files, spawn batching, scrolling, tension tiers, victory timing
 * and saving of the zone lock. canvas starts the shared emulator and returns a 240x320 buffer;
 * running starts a level and sets a goal far off, so that updates never end it by accident. loaded
 * defines Level's class anew in a loader that returns the given text for every resource request,
 * so loadLevel parses that text instead of the packaged files. lockAfterWin writes a lock value to
 * the "racer_level_db" record store, wins a level and reads the value back; saveLockTransitions
 * deletes that store at the end.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelTest
{
    private static BufferCanvas canvas()
    {
        Phone.midlet();
        return new BufferCanvas(Image.createImage(240, 320), Image.createImage(240, 320)) {};
    }

    /**
     * A level past its 7.5 s wait, with images and a goal far off.
     */
    private static Level running(int zone)
    {
        Level level = new Level(canvas(), zone);
        level.start();
        level.lastUpdate = 0;
        // A goal of 100000 keeps the update calls in these tests from reaching victory.
        level.goal = 100000;
        return level;
    }

    /**
     * Level's own class again, in a loader whose level files hold data.
     */
    private static Object loaded(final String data) throws Exception
    {
        // Paths.get needs a file URI here, so this works only while Level.class lies in a
        // directory on disk.
        final byte[] code = Files.readAllBytes(Paths.get(Level.class.getResource("Level.class").toURI()));
        ClassLoader loader = new ClassLoader(LevelTest.class.getClassLoader())
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Only Level is defined in this loader, so Particle and every other type still
                // come from the parent and the casts to Particle below succeed.
                return name.equals("unnamed.Level") ? defineClass(name, code, 0, code.length) : super.loadClass(name, resolve);
            }

            public InputStream getResourceAsStream(String name)
            {
                // Every resource name gets the same bytes, whichever level file Level asks for.
                return new ByteArrayInputStream(data.getBytes());
            }
        };
        // The test must use reflection because this Level class differs from the Level type the
        // test compiles against.
        Class<?> type = loader.loadClass("unnamed.Level");
        Object level = type.getConstructor(BufferCanvas.class, int.class).newInstance(canvas(), 0);
        type.getMethod("loadLevel").invoke(level);
        return level;
    }

    @Test
    public void loadLevelReadsLinesInBlocksOfSixteenAndKeepsThemReversed() throws Exception
    {
        // Seventeen data lines, the second with a 14th column that is not read, then a short line
        // that ends loading.
        String zeros = "0,0,0,0,0,0,0,0,0,0,0,0,0\n";
        // Lines starting with // are skipped; a line's 14th value is ignored.
        String data = "// head\n0,3,14,0,0,0,0,0,0,0,0,4,15\n// mid\n0,0,0,0,0,0,0,0,0,0,0,0,0,7\n";
        for (int i = 0; i < 14; i++)
        {
            data += zeros;
        }
        data += "0,0,0,0,0,0,0,0,0,0,0,0,1\n5\n" + zeros;
        Object level = loaded(data);
        Vector spawns = (Vector)level.getClass().getField("spawns").get(level);
        // Seventeen lines of 13 cells make 221 spawns: the line "5" is too short, so loading stops
        // there and the zero line after it is never read.
        assertEquals(17 * 13, spawns.size());
        // 17 lines give 17 * 18 + 60 = 366.
        assertEquals(17 * 18 + 60, level.getClass().getField("goal").getInt(level));

        // Element 0 is the last cell of the last line read: column 12 gives x 230, row y -20 and
        // type 1.
        Particle last = (Particle)spawns.elementAt(0);
        assertEquals(230, last.x);
        assertEquals(-20, last.y);
        assertEquals(1, last.size);
        // The first line's cells, from its last column back: type 15, 4, 14 and 3 keep the column.
        int[][] cells = {{12, 15}, {11, 4}, {2, 14}, {1, 3}};
        for (int[] cell : cells)
        {
            Particle p = (Particle)spawns.elementAt(220 - cell[0]);
            assertEquals(cell[1], p.size);
            assertEquals(cell[0], p.age);
            assertEquals(-10 + 20 * cell[0], p.x);
            assertEquals(-20, p.y);
        }
    }

    @Test
    public void spawnBatchTakesTwoHundredAndEightLiveSpawns() throws Exception
    {
        Level level = running(0);
        Particle dead = new Particle(0, 0, 0);
        dead.kill();
        level.spawns.addElement(dead);
        // Each pair is a type and an age, all at y 280; types 3 and 14 become AnimatedSprites and
        // types 4 and 15 become Movers.
        int[][] movers = {{3, 6}, {14, 7}, {4, 6}, {15, 7}};
        for (int[] m : movers)
        {
            Particle p = new Particle(50, 280, m[0]);
            p.age = m[1];
            level.spawns.addElement(p);
        }
        // The four movers plus these 204 give 208 live spawns; the dead one is dropped without
        // counting.
        for (int i = 0; i < 204; i++)
        {
            level.spawns.addElement(new Particle(0, 0, 0));
        }
        Particle next = new Particle(10, 300, 1);
        level.spawns.addElement(next);

        // The batch takes the dead spawn plus the 208 live ones and leaves `next` untouched at y
        // 300; type-0 spawns add no object, so only the 4 movers are added.
        assertTrue(level.spawnBatch(7));
        assertEquals(1, level.spawns.size());
        assertSame(next, level.spawns.elementAt(0));
        assertEquals(300, next.y);
        assertTrue(next.alive);
        assertEquals(4, level.objects.size());
        // In this test the age-6 spawns come out reversed and the age-7 spawns do not.
        assertTrue(((AnimatedSprite)level.objects.elementAt(0)).reversed);
        assertFalse(((AnimatedSprite)level.objects.elementAt(1)).reversed);
        assertTrue(((Mover)level.objects.elementAt(2)).reversed);
        assertFalse(((Mover)level.objects.elementAt(3)).reversed);
        // The new x is the spawn's y plus the scroll minus 320: 280 + 7 - 320 = -33.
        assertEquals(280 + 7 - 320, ((Mover)level.objects.elementAt(3)).x);

        // spawnBatch returns true while spawns remain and false once the list is empty.
        assertTrue(level.spawnBatch(0));
        assertFalse(level.spawnBatch(0));
    }

    @Test
    public void updateWaitsThenBatchesOnEarlierScrollAndCarriesTheRest() throws Exception
    {
        Level level = new Level(canvas(), 0);
        level.start();
        level.goal = 100000;
        level.spawns.addElement(new Particle(10, 300, 1));
        // A freshly started level is still in its wait, so this update adds no progress.
        level.update(200, false);
        assertEquals(0, level.progress);

        level.lastUpdate = 0;
        // Two updates of 200 build up pendingScroll to 400 without taking the spawn; the next
        // update of 5 takes it and leaves 400 + 5 - 320 = 85.
        level.update(200, false);
        level.update(200, false);
        assertEquals(1, level.spawns.size());
        assertEquals(400, level.pendingScroll);
        level.update(5, false);
        assertTrue(level.spawns.isEmpty());
        assertEquals(85, level.pendingScroll);
        assertEquals(300 + 80 - 320 + 5, ((Sprite)level.objects.elementAt(0)).x);

        level.spawns.addElement(new Particle(10, 300, 1));
        // While frozen, updates still add 400 to pendingScroll (85 + 400 = 485) but take no
        // spawns; after unfreezing, one update takes the spawn and leaves 485 - 320 = 165.
        level.frozen = true;
        level.update(400, false);
        level.update(0, false);
        assertEquals(1, level.spawns.size());
        level.frozen = false;
        level.update(0, false);
        assertTrue(level.spawns.isEmpty());
        assertEquals(485 - 320, level.pendingScroll);
    }

    @Test
    public void tensionTiers() throws Exception
    {
        Level level = running(0);
        // At tier one, tension rises by 1 per update up to 20, the 21st update moves to tier two,
        // and tension then stays at 20.
        level.speedState = level.tierOne;
        for (int i = 0; i < 20; i++)
        {
            level.update(0, false);
        }
        assertEquals(20, level.tension);
        assertEquals(level.tierOne, level.speedState);
        level.update(0, false);
        assertEquals(level.tierTwo, level.speedState);
        level.update(0, false);
        assertEquals(20, level.tension);

        level.tension = 0;
        // At tier four, tension falls to -20, the 21st update moves to tier five, and tension
        // stays at -20.
        level.speedState = level.tierFour;
        for (int i = 0; i < 20; i++)
        {
            level.update(0, false);
        }
        assertEquals(-20, level.tension);
        assertEquals(level.tierFour, level.speedState);
        level.update(0, false);
        assertEquals(level.tierFive, level.speedState);
        level.update(0, false);
        assertEquals(-20, level.tension);

        // At tier three, ten updates take tension from 5 to 2, and from -3 to 1.
        level.speedState = level.tierThree;
        level.tension = 5;
        for (int i = 0; i < 10; i++)
        {
            level.update(0, false);
        }
        assertEquals(2, level.tension);
        level.tension = -3;
        for (int i = 0; i < 10; i++)
        {
            level.update(0, false);
        }
        assertEquals(1, level.tension);
    }

    @Test
    public void victoryComesOnceWithTheTimeFrozen() throws Exception
    {
        Level level = running(0);
        level.goal = 10;
        // With the clock started 5 s back, the winning update records a finalTime of 5000 to 6000
        // ms.
        level.startTime = System.currentTimeMillis() - 5000;
        level.update(10, false);
        assertTrue(level.won);
        assertEquals("Victory", level.hud.message);
        double time = level.finalTime;
        assertTrue(time >= 5000 && time < 6000);
        level.hud.message = "";
        // After rewinding the clock, a second update that reaches the goal changes neither
        // finalTime nor the message, so victory is handled once.
        level.rewindClock();
        level.update(10, false);
        assertEquals(time, level.finalTime, 0);
        assertEquals("", level.hud.message);

        Level destroyed = running(0);
        destroyed.goal = 10;
        // An update with the second argument true reaches the goal without winning and leaves
        // finalTime at 0.
        destroyed.update(10, true);
        assertFalse(destroyed.won);
        assertEquals(0, destroyed.finalTime, 0);
    }

    @Test
    public void timeTextCutsToOneDecimal() throws Exception
    {
        Level level = running(0);
        level.startTime = System.currentTimeMillis() - 3000;
        assertTrue(level.getTimeText().startsWith("3."));
        level.finalTime = 7000;
        assertEquals("7.0", level.getTimeText());
        // The decimal is cut, not rounded: 7250 gives "7.2", and 12199 gives "12.1".
        level.finalTime = 7250;
        assertEquals("7.2", level.getTimeText());
        level.finalTime = 12190;
        assertEquals("12.1", level.getTimeText());
        level.finalTime = 12199;
        assertEquals("12.1", level.getTimeText());
        level.finalTime = 123456;
        assertEquals("123.4", level.getTimeText());
    }

    private static int lockAfterWin(int zone, int stored) throws Exception
    {
        LockStore lock = new LockStore("racer_level_db");
        lock.open();
        lock.setLock(stored);
        lock.close();
        Level level = running(zone);
        level.goal = 1;
        level.update(1, false);
        assertTrue(level.won);
        lock.open();
        int after = lock.getLock();
        lock.close();
        return after;
    }

    @Test
    public void saveLockTransitions() throws Exception
    {
        try
        {
            // Each call is (zone, stored lock) and expects the lock after the win: (4,0)->4,
            // (5,0)->6, (5,4)->5, (4,6)->5, (4,4)->4, (5,5)->5, (3,0)->0.
            assertEquals(4, lockAfterWin(4, 0));
            assertEquals(6, lockAfterWin(5, 0));
            assertEquals(5, lockAfterWin(5, 4));
            assertEquals(5, lockAfterWin(4, 6));
            assertEquals(4, lockAfterWin(4, 4));
            assertEquals(5, lockAfterWin(5, 5));
            assertEquals(0, lockAfterWin(3, 0));
        }
        finally
        {
            RecordStore.deleteRecordStore("racer_level_db");
        }
    }
}
