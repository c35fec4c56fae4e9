/*
 * Animates and draws a player ship on a 13-column by 8-row grid of screen positions, where
 * shipIndex is row times 13 plus column. Key handling changes shipIndex or the shared Level speed
 * state, and setCourse or resetCourse turns the chosen cell into a straight-line list of
 * waypoints. Each update call advances one waypoint and draws the ship with its shield, wake,
 * message and explosion overlays, then refreshes the idle flag. The explosion, penalty and message
 * timers live in fields that the start and show methods set and the drawing code reads. dispose
 * must come last because it releases and nulls all six sprites.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class Ship {
    public BufferCanvas canvas;
    public int targetX;
    public int targetY;
    public int shipIndex;
    /**
     * Built by buildWaypoints with waypointCount plus one entries, from the start point at index 0
     * to the exact target at the last index.
     */
    public Vector waypoints;
    public boolean idle;
    public int startX = 0;
    public int startY = 0;
    public int waypointIndex = 0;
    public boolean moving = false;  // true when ship is moving through waypoints
    /**
     * Number of steps between start and target; resetCourse raises it to 17 and it stays at 17 for
     * any later course.
     */
    public int waypointCount = 12; 
    public long lastKeyTime;
    public int idleTimeout = 750;  // ms of no keypress before idle
    public boolean holdingKey = false;
    public int holdFrames;
    public ImageStrip racerSprite;
    public ImageStrip shieldSprite;
    public ImageStrip wakeSprite;
    public ImageStrip penaltySprite;
    public ImageStrip bigBlowSprite;
    public ImageStrip blowSprite;
    public Level raceState;
    /**
     * Screen x of each of the 13 columns; shipIndex % 13 selects one.
     */
    public int[] xOffsets = { -11, 9, 29, 49, 69, 89, 109, 129, 149, 169, 189, 209, 229 };
    /**
     * Screen y of each of the 8 rows, from row 0 lowest on screen upward; shipIndex / 13 selects
     * one.
     */
    public int[] yLevels  = { 251, 231, 201, 181, 161, 141, 121, 101 };
    public int shipX;   // last drawn x
    public int shipY;   // last drawn y
    public boolean blowActive;
    /**
     * bigBlowDone is set after the big explosion's last frame, and from then on moveShip draws
     * nothing.
     */
    public boolean bigBlowActive;
    public boolean bigBlowDone;
    public int bigTick = 0;
    public int bigFrame = 0;
    public int blowTick = 0;
    public int blowFrame = 0;
    /**
     * Stays 0 until startPenalty is called, so until then the elapsed time far exceeds penaltyTime
     * and no penalty is active.
     */
    public long penaltyStart;
    public int penaltyTime;
    public int shieldFrame;
    public long messageStart;
    public int messageDuration;
    public int messageOffset;
    public boolean showWarning;
    /**
     * Grid row of the last course, which moveShip maps to a racer frame.
     */
    public int speedLevel = 0;

    public Ship(BufferCanvas canvas) {
        this.canvas = canvas;
        targetX = 106;
        targetY = 153;
        shipIndex = 19;
        waypoints = new Vector(this.waypointCount);
        idle = true;

        this.racerSprite = new ImageStrip("/images/npcimgs/racer.png", 6, 20, 27);
        this.wakeSprite = new ImageStrip("/images/npcimgs/wakestrip.png", 5, 20, 20);
        this.blowSprite = new ImageStrip("/images/npcimgs/shipblow.png", 14, 20, 20);
        this.penaltySprite = new ImageStrip("/images/npcimgs/penalty.png", 2, 15, 14);
        this.bigBlowSprite = new ImageStrip("/images/npcimgs/shipblowbig.png", 14, 25, 25);
        this.shieldSprite = new ImageStrip("/images/npcimgs/racershield.png", 4, 25, 32);

        this.shipX = 0;
        this.shipY = 0;
        this.bigBlowActive = false;
        this.blowActive = false;
        this.bigBlowDone = false;
        this.penaltyTime = 5000;
        this.messageDuration = 750;
        this.speedLevel = 0;
    }

    public final void dispose() {
        // Afterwards the waypoint list and every sprite are null, so update, setCourse,
        // resetCourse and handleKey must not be called again.
        this.waypoints.removeAllElements();
        this.waypoints = null;
        this.racerSprite.releaseFrames();
        this.wakeSprite.releaseFrames();
        this.blowSprite.releaseFrames();
        this.penaltySprite.releaseFrames();
        this.bigBlowSprite.releaseFrames();
        this.shieldSprite.releaseFrames();
        this.racerSprite = null;
        this.wakeSprite = null;
        this.blowSprite = null;
        this.penaltySprite = null;
        this.bigBlowSprite = null;
        this.shieldSprite = null;
        System.out.println("Ship cleanup!");
    }

    public final void update() {
        // Runs once per frame: the ship is drawn at its next position first, then idle is
        // recomputed.
        moveShip();
        updateIdle();
    }

    public final int getLevel() {
        // Row plus one, so 1 to 8; for example shipIndex 19 is row 1, giving level 2.
        return (shipIndex / this.xOffsets.length) + 1;
    }

    public final Point getShipPosition() {
        return new Point(shipX, shipY);
    }

    public final void startPenalty() {
        penaltyStart = System.currentTimeMillis();
    }

    public final boolean isPenaltyActive() {
        long currentTime = System.currentTimeMillis();
        // True for penaltyTime (5000 ms) after the most recent startPenalty call.
        if (currentTime - penaltyStart < penaltyTime) {
            return true;
        } else {
            return false;
        }
    }

    public final void startBigExplosion() { bigBlowActive = true; }
    public final void startExplosion() { blowActive = true; }

    public final void showMessage(boolean warning) {
        // Restarts the rising message; a warning uses penalty frame 0, otherwise frame 1.
        messageStart = System.currentTimeMillis();
        messageOffset = 0;
        showWarning = warning;
    }

    private void drawMessage(int x, int y) {
        long currentTime = System.currentTimeMillis();

        // Shown for messageDuration (750 ms) and lifted 3 more pixels on each draw call, starting
        // 15 pixels above y, so how far it rises depends on the frame rate.
        if (currentTime - messageStart < messageDuration) {
            messageOffset += 3;
            if (showWarning) {
                canvas.drawToScreen(this.penaltySprite.getFrame(0), x, y - messageOffset - 15);
            } else {
                canvas.drawToScreen(this.penaltySprite.getFrame(1), x, y - messageOffset - 15);
            }
        }
    }

    private boolean drawBigExplosion(int x, int y) {
        if (bigBlowActive && !bigBlowDone) {
            canvas.drawToScreen(bigBlowSprite.getFrame(bigFrame), x, y);
            // bigFrame advances on every even bigTick, so frames 0 to 11 each show for two calls;
            // after frame 11 bigBlowDone is set and bigFrame is left at 12.
            if (bigTick++ % 2 == 0) {
                if (bigFrame++ == 11) bigBlowDone = true;
            }
            return true;
        }
        return false;
    }

    private boolean drawExplosion(int x, int y) {
        if (blowActive) {
            canvas.drawToScreen(blowSprite.getFrame(blowFrame), x, y);
            // Same two-calls-per-frame pacing, but after frame 11 it clears itself and rewinds to
            // frame 0 so it can run again; blowTick keeps counting across runs.
            if (blowTick++ % 2 == 0) {
                if (blowFrame++ == 11) {
                    blowActive = false;
                    blowFrame = 0;
                }
            }
            return true;
        }
        return false;
    }

    private void drawWake(int x, int y) {
        // Levels 1 and 2 use frame 0, levels 3 to 5 use frames 1 to 3, and level 6 and above use
        // frame 4, drawn 27 pixels below y and one pixel to the left.
        int level = getLevel();
        Random random = new Random();
        x--;

        switch (level) {
            case 1: canvas.drawToScreen(this.wakeSprite.getFrame(0), x, y + 27); break;
            case 2: canvas.drawToScreen(this.wakeSprite.getFrame(0), x, y + 27); break;
            case 3: canvas.drawToScreen(this.wakeSprite.getFrame(1), x, y + 27); break;
            case 4: canvas.drawToScreen(this.wakeSprite.getFrame(2), x, y + 27); break;
            case 5: canvas.drawToScreen(this.wakeSprite.getFrame(3), x, y + 27); break;
            case 6: canvas.drawToScreen(this.wakeSprite.getFrame(4), x, y + 27); break;
            case 7: // fall through
            case 8: //fall through
            case 9: canvas.drawToScreen(this.wakeSprite.getFrame(4), x, y + 27); break;
            default: break;
        }
    }

    private void moveShip() { 
        int frame = 0;

        // Higher rows pick lower racer frames: rows 0 and 1 give frame 5, falling to frame 0 for
        // rows 6 and 7; any value outside 0 to 7 leaves frame 0.
        switch (speedLevel) {
            case 0: frame = 5; break;
            case 1: frame = 5; break;
            case 2: frame = 4; break;
            case 3: frame = 3; break;
            case 4: frame = 2; break;
            case 5: frame = 1; break;
            case 6: frame = 0; break;
            case 7: frame = 0; break;
        }

        // Once the big explosion has finished, the ship is no longer drawn and shipX and shipY
        // stay frozen.
        if (bigBlowDone) return;

        if (moving) {
            // waypointIndex is advanced before use, so index 0 is skipped: with 12 steps, points 1
            // to 12 are drawn on successive frames, and on the next frame index 13 ends the move
            // at the target.
            if (++waypointIndex > waypointCount) {
                moving = false; // stop moving
                
                // While the big explosion runs, it takes the place of the ship, shield, wake and
                // message for this frame.
                if (drawBigExplosion(targetX, targetY - 2)) {
                    shipX = targetX;
                    shipY = targetY - 2;
                    return;
                }

                long now = System.currentTimeMillis();
                if (now - penaltyStart < penaltyTime) {
                    // While the penalty is active, the shield cycles through 4 frames, drawn 3
                    // pixels left and 4 pixels up so the larger shield surrounds the racer drawn
                    // after it.
                    canvas.drawToScreen(this.shieldSprite.getFrame(shieldFrame++ % 4), targetX - 3, targetY - 4);
                }
                canvas.drawToScreen(racerSprite.getFrame(frame), targetX, targetY - 2);
                // Wake and message go on top of the racer, and the small explosion is drawn last
                // at y rather than y - 2, covering the ship.
                drawWake(targetX, targetY - 2);
                drawMessage(targetX, targetY - 2);
                shipX = targetX; shipY = targetY - 2;
                drawExplosion(targetX, targetY);  
                return;
            } else {
                // Entries are read straight from waypoints by index; an array of 20 covers the
                // largest index reached, 17 after resetCourse.
                Point[] point = new Point[20];
                int trail = 2;
                int start = waypointIndex > trail ? trail : waypointIndex;

                for (int i = waypointIndex; i >= waypointIndex - start; i--) {

                    point[i] = (Point)waypoints.elementAt(i);

                    // The first pass has i equal to waypointIndex, so the current waypoint is
                    // drawn and the method returns from this branch.
                    if (i == waypointIndex) {
                        if (drawBigExplosion(point[i].x, point[i].y - 2)) {
                            shipX = point[i].x;
                            shipY = point[i].y - 2;
                            return;
                        }

                        long now = System.currentTimeMillis();
                        if (now - penaltyStart < penaltyTime) {
                            canvas.drawToScreen(this.shieldSprite.getFrame(shieldFrame++ % 4), point[i].x - 3, point[i].y - 4);
                        }
                        canvas.drawToScreen(racerSprite.getFrame(frame), point[i].x, point[i].y - 2); 
                        drawWake(point[i].x, point[i].y - 2);
                        drawMessage(point[i].x, point[i].y - 2);
                        shipX = point[i].x; shipY = point[i].y - 2;
                        drawExplosion(point[i].x, point[i].y);
                        return;
                    }
                }
            }
        } else {
            // While the ship is still, the waypoint list is emptied every frame and the ship is
            // drawn at its target.
            waypoints.removeAllElements();

            if (drawBigExplosion(targetX, targetY - 2)) {
                shipX = targetX;
                shipY = targetY - 2;
                return;
            }

            long now = System.currentTimeMillis();
            if (now - penaltyStart < penaltyTime) {
                canvas.drawToScreen(this.shieldSprite.getFrame(shieldFrame++ % 4), targetX - 3, targetY - 4);
            }

            canvas.drawToScreen(racerSprite.getFrame(frame), targetX, targetY - 2); 
            drawWake(targetX, targetY - 2);
            drawMessage(targetX, targetY - 2);
            shipX = targetX; shipY = targetY - 2;
            drawExplosion(targetX, targetY);
        }
    }

    public final void resetCourse() {
        // The new course starts where the ship is now: at its target when still, or at the current
        // waypoint when mid-move.
        if (!moving) {
            startX = targetX;
            startY = targetY;
        } else {
            Point p = (Point)waypoints.elementAt(waypointIndex);
            startX = p.x;
            startY = p.y;
        }

        // Aims at a point above the top of the screen over 17 steps; shipIndex and speedLevel are
        // left unchanged.
        targetX = 109;
        targetY = -50;
        waypointCount = 17;
        waypoints.removeAllElements();
        waypoints = new Vector(waypointCount * 2);
        buildWaypoints();
    }

    public final void setCourse() {
        // Mid-move, the start is kept as already set, which handleKey fills in from the current
        // waypoint; when still, the old target becomes the start.
        if (!moving) {
            startX = targetX;
            startY = targetY;
        }

        // For example, index 19 gives column 6 (x 109) and row 1 (y 231).
        this.targetX = this.xOffsets[shipIndex % this.xOffsets.length];
        this.targetY = this.yLevels[shipIndex / this.xOffsets.length];
        buildWaypoints();
        speedLevel = shipIndex / this.xOffsets.length;
    }

    private void buildWaypoints() {
        double currentX = 0, currentY = 0;
        double stepX, stepY;
        double dx, dy;
        dx = targetX - startX;
        dy = targetY - startY;

        // Points are interpolated in doubles and truncated to int: from (109,231) to (129,231) in
        // 12 steps, stepX is 20/12, so point 6 has x 119 and point 11 has x 127, and the exact
        // target is appended as entry 12.
        stepX = dx / waypointCount;
        stepY = dy / waypointCount;
        waypointIndex = 0;
        // Setting moving makes the next moveShip call start walking from index 1.
        moving = true;

        waypoints.removeAllElements();
        for (int i = 0; i < waypointCount; i++) {
            currentX = startX + stepX * i;
            currentY = startY + stepY * i;
            waypoints.addElement(new Point( (int)currentX, (int)currentY ));
        }

        waypoints.addElement(new Point(targetX, targetY));
    }

    public final void handleKey(int key) {
        // Input is ignored once a big explosion has been started.
        if (bigBlowActive) return;

        // Mid-move, the current waypoint becomes the new start and the course is rebuilt from
        // shipIndex as it was before this key; the changed index only takes effect at the next
        // setCourse.
        if (moving) {
            Point currentPoint = (Point) waypoints.elementAt(waypointIndex);
            startX = currentPoint.x;
            startY = currentPoint.y;
            setCourse();
        }

        switch (canvas.getGameAction(key)) {
            case Canvas.UP:
                // Rows run 0 to 7; moving up adds 13 so the column stays the same.
                if ((shipIndex / this.xOffsets.length) < (this.yLevels.length - 1))
                    shipIndex += this.xOffsets.length;
                break;
            case Canvas.LEFT:
                // (shipIndex+1) % 13 is 12 at column 11 and 2 at column 1; at column 11, tierFour
                // or tierFive becomes tierThree and the ship stays put.
                if (((shipIndex+1) % xOffsets.length) == 12) {
                    if ((raceState.speedState == raceState.tierFive) || (raceState.speedState == raceState.tierFour)) {
                        raceState.speedState = raceState.tierThree;
                        return;
                    }
                }

                // At column 1 the ship never moves left: in tierThree it switches to tierOne and
                // sets tension to 1 when tension is at most 2. Every other column except 0 steps
                // one left, so moving left stops at column 1.
                if (((shipIndex+1) % xOffsets.length) == 2) {
                    if (raceState.speedState == raceState.tierThree) {
                        if (raceState.tension <= 2) raceState.tension = 1;
                        raceState.speedState = raceState.tierOne;
                    }
                }
                else if (((shipIndex+1) % xOffsets.length) != 1) shipIndex--;
                break;
            case Canvas.RIGHT:
                // The mirror of LEFT: at column 1, tierOne or tierTwo becomes tierThree without
                // moving; at column 11 the ship never moves right, and tierThree becomes tierFour
                // with a positive tension set to -1; other columns below 12 step one right.
                if (((shipIndex+1) % xOffsets.length) == 2) {
                    if ((raceState.speedState == raceState.tierTwo) || (raceState.speedState == raceState.tierOne)) {
                        raceState.speedState = raceState.tierThree;
                        return;
                    }
                }

                if (((shipIndex+1) % xOffsets.length) == 12) {
                    if (raceState.speedState == raceState.tierThree) {
                        if (raceState.tension > 0) raceState.tension = -1;
                        raceState.speedState = raceState.tierFour;
                    }
                }
                else if (((shipIndex+1) % xOffsets.length) != 0) shipIndex++;
                break;
            case Canvas.DOWN:
                // Moving down subtracts 13 unless the ship is already on row 0.
                if ((shipIndex / this.xOffsets.length) > 0) shipIndex -= this.xOffsets.length;
                break;
            case Canvas.FIRE:
                // lastKeyTime is only refreshed while idle, so extra presses within the timeout do
                // not extend the non-idle period.
                if (idle) {
                    lastKeyTime = System.currentTimeMillis();
                }
                // While a hold is in progress, each press uses up one of holdFrames and does
                // nothing else.
                if (holdingKey) {
                    holdFrames--;
                    return;
                }
                break;
            default:
                System.out.println("Ship key defaulted");
        }
    }

    private void updateIdle() {
        long now = System.currentTimeMillis();
        // During a hold, idle stays true until holdFrames reaches 0; then the hold ends and idle
        // is false for that call.
        if (holdingKey) {
            if (holdFrames > 0) {
                idle = true;
                return;
            }
            holdingKey = false;
        }  else {
            // Otherwise idle becomes true once more than idleTimeout (750 ms) has passed: after a
            // press at time t, idle is false at t+500 and true at t+800.
            if ((now - lastKeyTime) > idleTimeout) {
                idle = true;
                return;
            }
        }
        idle = false;
    }
}
