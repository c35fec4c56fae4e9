/*
 * Reads a zone's block layout from a comma-separated data resource into a queue of spawn cells,
 * then turns those cells into live game objects a batch at a time as scroll builds up. loadLevel
 * fills spawns and sums goal, and start loads the sprite sheets and starts both clocks. update is
 * called repeatedly with a scroll amount: it spawns batches (each of which first prunes off-screen
 * objects), moves objects, steers tension and detects the win, which writes the lock store.
 * checkTimeLimit draws the progress bar and getTimeText formats the elapsed seconds. unload frees
 * images and collections and must be the last call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class Level {

    public BufferCanvas screen;
    public BlockSprites blockSprites;
    /**
     * Cells from loadLevel, reversed so the file's last cell comes first; spawnBatch consumes them
     * from the front and removes each cell it visits.
     */
    public Vector spawns;
    /**
     * pruneObjects replaces this Vector with a new one, so no reference to it should be kept
     * across a spawnBatch call.
     */
    public Vector objects;
    public int zoneIndex;
    /**
     * Total scroll passed to update; drawProgress clamps it to goal.
     */
    public int progress;
    /**
     * Scroll not yet spent on a batch; createBatch keeps only the part above batchSize.
     */
    public int pendingScroll;
    /**
     * Scroll needed to win, summed by loadLevel as 18 per data line plus rowHeight for each
     * further block of cellsPerBlock cells.
     */
    public int goal;
    public boolean won;
    public int spawnedCount;
    /**
     * Both the block size in loadLevel and the per-batch cap in spawnBatch: 208 cells is 16 lines
     * of 13 columns.
     */
    public int cellsPerBlock;
    public int rowHeight;
    public boolean frozen;
    public int batchCount;
    /**
     * Indexed by zoneIndex, so moveObjects needs zoneIndex in 0 to 7; every entry starts false, so
     * no zone culls unless a caller sets one.
     */
    public boolean[] zoneNeedsCull = {false, false, false, false, false, false, false, false};
    public int cullLimit;
    public int batchSize;
    public double finalTime;
    public long lastUpdate;
    /**
     * Milliseconds after start before update does anything; lastUpdate is set only in start, so
     * once 7500 ms have passed every update call acts.
     */
    public long timeLimit = 7500;
    public int bonusTime;
    /**
     * Passed to every moveBy call; update steers it according to speedState.
     */
    public int tension;
    public MessageBanner hud;
    /**
     * Holds one of the tier values below; update compares it against them by value.
     */
    public int speedState;
    public int tierOne = 100;
    public int tierTwo = 200;
    public int tierThree = 300;
    public int tierFour = 400;
    public int tierFive = 500;
    public int tensionMax = 20;
    public long startTime;

    public Level(BufferCanvas screen, int zoneIndex) {

        this.screen = screen;
        this.zoneIndex = zoneIndex;
        progress = 0;
        goal = 0;
        spawnedCount = 0;
        cellsPerBlock = 208;
        rowHeight = 60;
        batchSize = 320;
        finalTime = 0;

        spawns = new Vector(200);
        objects = new Vector(200);
        blockSprites = new BlockSprites();
        hud = new MessageBanner(this.screen, 80);
        won = false;
        tension = 0;
        speedState = tierThree;
        frozen = false;
        batchCount = 0;
        cullLimit = 400;
        bonusTime = 0;
    }

    /**
     * Must run before update and getTimeText, since it sets both startTime and lastUpdate and
     * loads the sheets for zoneIndex.
     */
    public final void start() {

        startTime = System.currentTimeMillis();
        blockSprites.loadImages(zoneIndex);
        hud.show("Zone " + (zoneIndex+1));
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Nulls blockSprites, spawns, objects and hud, so update or spawnBatch would throw afterwards;
     * nothing else should be called on this Level.
     */
    public final void unload() {

        blockSprites.releaseImages();
        blockSprites = null;

        spawns.removeAllElements();
        objects.removeAllElements();
        spawns = null;
        objects = null;
        hud.dispose();
        hud = null;

        System.gc();
        System.out.println("Level cleanup!");
    }

    /**
     * Moving startTime back 1000 ms adds one second to the running time getTimeText shows;
     * advanceClock takes one away.
     */
    public final void rewindClock() {
        startTime += -1000;
    }

    public final void advanceClock() {
        startTime += 1000;
    }

    /**
     * Reads one byte per character up to a newline and drops carriage returns, so CRLF and LF
     * files give the same text. Returns null only when the stream is already at its end; a blank
     * line comes back as an empty string.
     */
    private static String readLine(DataInputStream din) throws Exception {
        int ch;
        if ((ch = din.read()) == -1) {
            return null;
        }
        String str = "";
        while ((ch != -1) && (ch != '\n')) {
            if (ch != '\r') {
                str += (char)ch;
            }
            ch = din.read();
        }
        return str;
    }

    /**
     * Splits on each occurrence of splitter, copying the array to grow it by one per piece. Inner
     * empty pieces are kept but a trailing splitter adds none: "1,,2," gives 1, empty, 2, because
     * the loop stops once line is empty.
     */
    private static String[] split(String str, String splitter) {
        String[] result = new String[0];
        String temp;
        String line = str;
        //  Returning the position of the splitter or -1 if not found
        int pos;

        //  Runs at least one time
        do {

            pos = line.indexOf(splitter);

            temp = line;
            //  Splitter found
            if (pos >= 0) {
                temp = line.substring(0, pos);
            }
            //  Inserting the string in the next slot
            String[] buffer = new String[result.length + 1];
            for (int i = 0; i < result.length; i++) {
                buffer[i] = result[i];
            }
            result = buffer;
            result[result.length - 1] = temp;

            // Truncating and starting all over again...

            //  Saving the truncated string on the line
            line = line.substring(pos + splitter.length(), line.length());

        //  Test if there is another splitter
        //  and do it all over again if yes...
        } while ((line.length() > 0) && (pos >= 0));
        return result;
    }

    public final void loadLevel() {

        String filename;
        switch (zoneIndex) {

            case 0:
                filename = "/data/level1.dat";
                break;
            case 1:
                filename = "/data/level2.dat";
                break;
            case 2:
                filename = "/data/level3.dat";
                break;
            case 3:
                filename = "/data/level4.dat";
                break;
            case 4:
                filename = "/data/level5.dat";
                break;
            case 5:
                filename = "/data/level6.dat";
                break;
            case 6:
                filename = "/data/level7.dat";
                break;
            case 7:
                filename = "/data/level8.dat";
                break;
            // Any zoneIndex outside 0 to 7 loads the first zone's file.
            default:
                filename = "/data/level1.dat";
                break;
        }
        System.out.println("Level file: " + filename);
        int totalElems = 0;
        // A missing resource gives a null stream; the first read then throws into the catch just
        // like end of file, leaving spawns empty and goal at 0.
        InputStream in = getClass().getResourceAsStream(filename);
        DataInputStream din = new DataInputStream(in);
        int elemCount = 0;
        // Each column adds 20 to x from -10, so 13 columns span -10 to 230; each data line adds 20
        // to y.
        int x = -10;
        int y = -20;

        try {
            String text;
            // The loop ends only by exception: readLine returns null at end of file and substring
            // then throws. A line shorter than two characters, fewer than 13 columns or a
            // non-number also ends loading, keeping the cells read so far.
            while(true) {

                text = readLine(din);

                if (text.substring(0, 2).equals("//")) {
                    continue;
                }
                x = -10;
                // After 208 cells, i.e. 16 lines, y returns to -20 and goal gains rowHeight, so
                // every block is laid out over the same y range and only its place in spawns
                // decides when spawnBatch reaches it.
                if (elemCount >= cellsPerBlock) {
                    y = -20;
                    elemCount = 0;
                    goal += rowHeight;
                }

                String[] cols = split(text, ",");
                // Only the first 13 columns are read; any further columns are ignored.
                for (int j = 0; j < 13; ++j) {
                    elemCount++;
                    totalElems++;
                    int val = Integer.parseInt(cols[j].trim());
                    // Code 0 and unknown codes still add a cell at 0,0, so every column takes a
                    // slot in the block count.
                    if (val == 0) {
                        spawns.addElement(new Particle(0, 0, 0));
                    } else if (val == 2) {
                        spawns.addElement(new Particle(x, y, 2));
                    } else if (val == 1) {
                        spawns.addElement(new Particle(x, y, 1));
                    } else if (val == 9) {
                        spawns.addElement(new Particle(x, y, 9));
                    } else if (val == 10) {
                        spawns.addElement(new Particle(x, y, 10));
                    } else if (val == 11) {
                        spawns.addElement(new Particle(x, y, 11));
                    } else if (val == 12) {
                        spawns.addElement(new Particle(x, y, 12));
                    } else if (val == 3) {
                        // For codes 3, 14, 4 and 15 the column index goes into age; spawnBatch
                        // passes true for columns 0 to 6 and false for 7 to 12.
                        Particle p = new Particle(x, y, 3);
                        p.age = j;
                        spawns.addElement(p);
                    } else if (val == 14) {
                        Particle p = new Particle(x, y, 14);
                        p.age = j;
                        spawns.addElement(p);
                    } else if (val == 4) {
                        Particle p = new Particle(x, y, 4);
                        p.age = j;
                        spawns.addElement(p);
                    } else if (val == 15) {
                        Particle p = new Particle(x, y, 15);
                        p.age = j;
                        spawns.addElement(p);
                    } else if (val == 5) {
                        spawns.addElement(new Particle(x, y, 5));
                    } else if (val == 6) {
                        spawns.addElement(new Particle(x, y, 6));
                    } else if (val == 7) {
                        spawns.addElement(new Particle(x, y, 7));
                    } else if (val == 8) {
                        spawns.addElement(new Particle(x, y, 8));
                    } else if (val == 13) {
                        spawns.addElement(new Particle(x, y, 13));
                    } else {
                        spawns.addElement(new Particle(0, 0, 0));
                    }
                    x += 20;

                }
                y += 20;
                // A 32-line file gives goal 32 * 18 = 576 plus one rowHeight of 60 when the second
                // block starts, 636 in all.
                goal += 18;
            }
        } catch (Exception ex) {
            // The end of the file ends the loop; the spawns are then kept in reverse order
            Vector positionCopy = new Vector(100, 100);
            Enumeration positionEnumeration = spawns.elements();
            while (positionEnumeration.hasMoreElements()) {
                positionCopy.insertElementAt(positionEnumeration.nextElement(), 0);
            }
            spawns.removeAllElements();
            Enumeration posEnum = positionCopy.elements();
            while (posEnum.hasMoreElements()) {
                spawns.addElement(posEnum.nextElement());
            }
            positionCopy.removeAllElements();
            // Close errors are ignored; the method returns normally whichever exception ended the
            // loop.
            try {
                din.close();
            } catch (Exception e) {
            }
            System.out.println("Total elems: " + totalElems);
            return;
        }
    }

    /**
     * Builds a new Vector of the listed types that are not off screen by their isOffscreen check
     * and swaps it in. An object of any other type is dropped too; removed and dead flags play no
     * part.
     */
    private void pruneObjects() {
        Vector objectCopy = new Vector(100);
        Enumeration objEnumeration = objects.elements();
        while (objEnumeration.hasMoreElements()) {
            GameObject obj = (GameObject)objEnumeration.nextElement();
            if (obj instanceof Sprite) {
                Sprite sprite = (Sprite)obj;
                if (!sprite.isOffscreen()) {
                    objectCopy.addElement(sprite);
                }
            } else if (obj instanceof Turret) {
                Turret t = (Turret)obj;
                if (!t.isOffscreen()) {
                    objectCopy.addElement(t);
                }
            } else if (obj instanceof AnimatedSprite) {
                AnimatedSprite aSprite = (AnimatedSprite)obj;
                if (!aSprite.isOffscreen()) {
                    objectCopy.addElement(aSprite);
                }
            } else if (obj instanceof Mover) {
                Mover m = (Mover)obj;
                if (!m.isOffscreen()) {
                    objectCopy.addElement(m);
                }
            } else if (obj instanceof Bouncer) {
                Bouncer bouncer = (Bouncer)obj;
                if (!bouncer.isOffscreen()) {
                    objectCopy.addElement(bouncer);
                }
            } else if (obj instanceof Spinner) {
                Spinner s = (Spinner)obj;
                if (!s.isOffscreen()) {
                    objectCopy.addElement(s);
                }
            } else if (obj instanceof Crusher) {
                Crusher c = (Crusher)obj;
                if (!c.isOffscreen()) {
                    objectCopy.addElement(c);
                }
            } else if (obj instanceof TripleSprite) {
                TripleSprite s = (TripleSprite)obj;
                if (!s.isOffscreen()) {
                    objectCopy.addElement(s);
                }
            }

        }
        objects.removeAllElements();
        objects = objectCopy;
    }

    /**
     * Turns cells from the front of spawns into objects until cellsPerBlock alive cells are used
     * or spawns runs out; returns false only when spawns is empty on entry. Objects go at the
     * cell's y plus xOffset minus 320, so with xOffset 10 a cell at y 0 appears at -310.
     */
    public final boolean spawnBatch(int xOffset) {
        int spawnCount = 0;
        if (spawns.isEmpty()) {
            return false;
        }

        pruneObjects();

        // The enumeration is fetched again after each removal, so each pass reads the current
        // first element of a Vector that is shrinking.
        for (Enumeration posEnumeration = spawns.elements(); posEnumeration.hasMoreElements(); posEnumeration = spawns.elements()) {
            Particle p = (Particle)posEnumeration.nextElement();
            p.y += xOffset;
            // At the cap the offset is undone and the cell stays in spawns for the next batch.
            if (spawnCount >= cellsPerBlock) {
                p.y -= xOffset;
                return true;
            }
            // Only alive cells count toward the cap and create an object; the rest are just
            // removed below.
            if (p.alive) {
                spawnCount++;
                spawnedCount++;
                p.kill();
                if (p.size == 2 || p.size == 1 || p.size == 9 || p.size == 10
                        || p.size == 11 || p.size == 12) {
                    Sprite sprite = new Sprite(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(sprite);
                } else if (p.size == 3 || p.size == 14) {
                    if (p.age <= 6) {
                        AnimatedSprite aSprite = new AnimatedSprite(screen, blockSprites, p.x, p.y - 320, p.size, true);
                        objects.addElement(aSprite);
                    } else {
                        AnimatedSprite aSprite = new AnimatedSprite(screen, blockSprites, p.x, p.y - 320, p.size, false);
                        objects.addElement(aSprite);
                    }
                } else if (p.size == 4 || p.size == 15) {
                    if (p.age <= 6) {
                        Mover m = new Mover(screen, blockSprites, p.x, p.y - 320, p.size, true);
                        objects.addElement(m);
                    } else {
                        Mover m = new Mover(screen, blockSprites, p.x, p.y - 320, p.size, false);
                        objects.addElement(m);
                    }
                } else if (p.size == 5) {
                    Bouncer bouncer = new Bouncer(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(bouncer);
                } else if (p.size == 6) {
                    Spinner s = new Spinner(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(s);
                } else if (p.size == 7) {
                    Crusher c = new Crusher(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(c);
                } else if (p.size == 8) {
                    TripleSprite s = new TripleSprite(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(s);
                } else if (p.size == 13) {
                    Turret t = new Turret(screen, blockSprites, p.x, p.y - 320, p.size);
                    objects.addElement(t);
                }
            }

            // Restoring y keeps the stored cell coordinates free of the offset.
            p.y -= xOffset;
            spawns.removeElement(p);
        }
        return true;
    }

    /**
     * Spends pendingScroll in steps of batchSize: with pendingScroll 330 and batchSize 320,
     * xOffset and the new pendingScroll both become 10 and spawnBatch shifts the batch by those
     * 10. A frozen level spawns nothing and keeps its pending scroll.
     */
    private void createBatch() {
        if (frozen) {
            return;
        }
        if (pendingScroll > batchSize) {
            int xOffset = pendingScroll - batchSize;
            pendingScroll = xOffset;
            if (spawnBatch(xOffset)) {
                // batchCount advances only when spawnBatch reports a batch.
                System.out.println("Batch created! " + batchCount++);
                System.out.println("Object count " + objects.size());
                System.out.println("Pos count " + spawns.size());
            }
        }
    }

    public final void showMessage(String msg) {
        hud.show(msg);
    }

    /**
     * Stops later batches and marks each listed object that is not dead as removed; dead objects
     * and other types are left as they are.
     */
    public final void freezeAll() {
        frozen = true;
        Enumeration objEnumeration = objects.elements();
        while (objEnumeration.hasMoreElements()) {
            GameObject obj = (GameObject)objEnumeration.nextElement();
            if (obj instanceof Sprite) {
                Sprite sprite = (Sprite)obj;
                if (!sprite.dead) {
                    sprite.markRemoved();
                }
            } else if (obj instanceof Turret) {
                Turret t = (Turret)obj;
                if (!t.dead) {
                    t.markRemoved();
                }
            } else if (obj instanceof AnimatedSprite) {
                AnimatedSprite aSprite = (AnimatedSprite)obj;
                if (!aSprite.dead) {
                    aSprite.markRemoved();
                }
            } else if (obj instanceof Mover) {
                Mover m = (Mover)obj;
                if (!m.dead) {
                    m.markRemoved();
                }
            } else if (obj instanceof Bouncer) {
                Bouncer bouncer = (Bouncer)obj;
                if (!bouncer.dead) {
                    bouncer.markRemoved();
                }
            } else if (obj instanceof Spinner) {
                Spinner s = (Spinner)obj;
                if (!s.dead) {
                    s.markRemoved();
                }
            } else if (obj instanceof Crusher) {
                Crusher c = (Crusher)obj;
                if (!c.dead) {
                    c.markRemoved();
                }
            } else if (obj instanceof TripleSprite) {
                TripleSprite s = (TripleSprite)obj;
                if (!s.dead) {
                    s.markRemoved();
                }
            }
        }
    }

    /**
     * Only zones 4 and 5 change the stored lock, and finishing both in either order leaves it at
     * 5: 4 then 5 goes 0 to 4 to 5, while 5 then 4 goes 0 to 6 to 5. Other stored values are left
     * alone.
     */
    private void saveLock() {
        LockStore lockStore = new LockStore("racer_level_db");
        lockStore.open();
        if (zoneIndex == 4) {
            int zone = lockStore.getLock();
            if (zone == 0) {
                lockStore.setLock(zoneIndex);
            } else if (zone == 6) {
                lockStore.setLock(5);
            }
            System.out.println("lock: " + zone);
        } else if (zoneIndex == 5) {
            int zone = lockStore.getLock();
            if (zone == 4) {
                lockStore.setLock(zoneIndex);
            } else if (zone == 0) {
                lockStore.setLock(6);
            }
            System.out.println("lock: " + zone);
        }

        lockStore.close();
    }

    public final void checkTimeLimit() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastUpdate) > timeLimit) {

        }

        drawProgress();
    }

    /**
     * A positive amount moves startTime later and so shortens the running time getTimeText shows;
     * it has no effect once finalTime is set.
     */
    public final void addTime(int amount) {
        startTime += amount;
    }

    /**
     * Only the HUD updates until timeLimit ms have passed since start. createBatch runs before
     * this call's scroll is added, so a batch spends scroll from earlier calls only.
     */
    public final void update(int scroll, boolean shipDestroyed) {

        long time = System.currentTimeMillis();

        hud.update();
        if ((time - lastUpdate) > timeLimit) {
            createBatch();
            progress += scroll;
            pendingScroll += scroll;
            moveObjects(scroll);

            // At tierOne tension climbs by 1 per call to tensionMax 20 and then moves to tierTwo;
            // at tierFour it falls to -20 and moves to tierFive. tierTwo and tierFive leave
            // tension unchanged.
            if (speedState == tierOne && tension < tensionMax) {
                tension += 1;
            } else if (speedState == tierOne && tension >= tensionMax) {
                speedState = tierTwo;
            } else if (speedState == tierThree && tension >= 1) {
                tension -= 1;
            }

            // At tierThree the two checks together pull tension to 1 and hold it there: 5 becomes
            // 4, 0 becomes 1, and 1 drops to 0 and returns to 1 in the same call.
            if (speedState == tierFour && tension > (tensionMax * -1)) {
                tension -= 1;
            } else if (speedState == tierFour && tension <= (tensionMax * -1)) {
                speedState = tierFive;
            } else if (speedState == tierThree && tension <= 1) {
                tension += 1;
            }

            // won makes this fire only once, and a destroyed ship suppresses it. finalTime freezes the
            // clock shown by getTimeText and, unlike the running time, leaves out bonusTime.
            if (progress >= goal && !won && !shipDestroyed) {
                hud.show("Victory");
                won = true;
                finalTime = System.currentTimeMillis() - startTime;
                saveLock();

            }
        }
    }

    /**
     * percent is computed before progress is clamped and needs a non-zero goal, so loadLevel must
     * have read at least one line. Progress 150 of goal 300 fills 50 pixels of the 100-pixel bar,
     * inset one pixel inside its outline.
     */
    private void drawProgress() {
        int percent = (progress * 100) / goal;
        if (progress >= goal) {
            progress = goal;
        }
        if (percent >= 100) {
            percent = 100;
        }
        screen.setScreenColor(255, 255, 255);
        screen.drawScreenRect(123, 294, 100, 10);
        screen.fillScreenRect(124, 295, percent, 9);
    }

    /**
     * Moves every listed object by offset with the current tension. When zoneNeedsCull is set for
     * the zone, a Sprite at x 400 (cullLimit) or more also gets selectImage, and the other types
     * at 390 or more get start, on every call while they stay there.
     */
    private void moveObjects(final int offset) {
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements()) {
            GameObject obj = (GameObject)enumeration.nextElement();
            if (obj instanceof Sprite) {
                Sprite sprite = (Sprite)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (sprite.x < cullLimit) {
                        sprite.moveBy(offset, tension);
                    } else {
                        sprite.selectImage();
                        sprite.moveBy(offset, tension);
                    }
                } else {
                    sprite.moveBy(offset, tension);
                }
            } else if (obj instanceof AnimatedSprite) {
                AnimatedSprite aSprite = (AnimatedSprite)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (aSprite.x < (cullLimit-10)) {
                        aSprite.moveBy(offset, tension);
                    } else {
                        aSprite.start();
                        aSprite.moveBy(offset, tension);
                    }
                } else {
                    aSprite.moveBy(offset, tension);
                }
            } else if (obj instanceof Turret) {
                Turret t = (Turret)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (t.x < (cullLimit-10)) {
                        t.moveBy(offset, tension);
                    } else {
                        t.start();
                        t.moveBy(offset, tension);
                    }
                } else {
                    t.moveBy(offset, tension);
                }
            } else if (obj instanceof Mover) {
                Mover m = (Mover)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (m.x < (cullLimit-10)) {
                        m.moveBy(offset, tension);
                    } else {
                        m.start();
                        m.moveBy(offset, tension);
                    }
                } else {
                    m.moveBy(offset, tension);
                }
            } else if (obj instanceof Bouncer) {
                Bouncer bouncer = (Bouncer)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (bouncer.x < (cullLimit-10)) {
                        bouncer.moveBy(offset, tension);
                    } else {
                        bouncer.start();
                        bouncer.moveBy(offset, tension);
                    }
                } else {
                    bouncer.moveBy(offset, tension);
                }
            } else if (obj instanceof Spinner) {
                Spinner s = (Spinner)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (s.x < (cullLimit-10)) {
                        s.moveBy(offset, tension);
                    } else {
                        s.start();
                        s.moveBy(offset, tension);
                    }
                } else {
                    s.moveBy(offset, tension);
                }
            } else if (obj instanceof Crusher) {
                Crusher c = (Crusher)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (c.x < (cullLimit-10)) {
                        c.moveBy(offset, tension);
                    } else {
                        c.start();
                        c.moveBy(offset, tension);
                    }
                } else {
                    c.moveBy(offset, tension);
                }
            } else if (obj instanceof TripleSprite) {
                TripleSprite s = (TripleSprite)obj;
                if (zoneNeedsCull[zoneIndex]) {
                    if (s.x < (cullLimit-10)) {
                        s.moveBy(offset, tension);
                    } else {
                        s.start();
                        s.moveBy(offset, tension);
                    }
                } else {
                    s.moveBy(offset, tension);
                }
            }
        }
    }

    /**
     * Running time is seconds since start plus bonusTime; once won, finalTime is used.
     * Double.toString output is cut so short results keep one decimal: 5.25 gives 5.2, 12.375
     * (length 6) gives 12.3 and 123.5 stays. Other lengths, and times of 1000 s or more, are
     * returned whole.
     */
    public final String getTimeText() {

        String timeRet = null;
        double time = 0;
        int intSize = 0;
        if (finalTime == 0) {
            long currentTime = System.currentTimeMillis();
            long timeToFinish = (currentTime - startTime);
            time = timeToFinish + bonusTime;
        } else {
            time = finalTime;
        }

        time = time / 1000;
        timeRet = Double.toString(time);

        intSize = timeRet.length();

        if (time < 10) {
            switch (intSize) {
                case 3:
                    timeRet = timeRet.substring(0, intSize);
                    break;
                case 4:
                    timeRet = timeRet.substring(0, intSize - 1);
                    break;
                case 5:
                    timeRet = timeRet.substring(0, intSize - 2);
                    break;
            }
        } else if (time < 100) {
            switch (intSize) {
                case 4:
                    timeRet = timeRet.substring(0, intSize);
                    break;
                case 5:
                    timeRet = timeRet.substring(0, intSize - 1);
                    break;
                case 6:
                    timeRet = timeRet.substring(0, intSize - 2);
                    break;
            }
        } else if (time < 1000) {
            switch (intSize) {
                case 5:
                    timeRet = timeRet.substring(0, intSize);
                    break;
                case 6:
                    timeRet = timeRet.substring(0, intSize - 1);
                    break;
                case 7:
                    timeRet = timeRet.substring(0, intSize - 2);
                    break;
            }
        }
        return timeRet;
    }
}
