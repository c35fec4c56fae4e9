package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

/**
 * The game behind GameScreen: one zone's level, the ship, its health and the hit sound. Type 1
 * while playing, 2 once the zone is won or the ship destroyed, 0 after a key in type 2.
 * Controller buttons and joystick directions reach the ship through the phone keys' path.
 */
public final class DialogScreen implements ItemObserver
{
    /**
     * Canvas game actions of the logical button indices 0 fire, 1 up, 2 down, 3 left, 4 right.
     */
    public static final int[] ACTIONS = {Canvas.FIRE, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};

    public GameScreen screen;
    public Engine controller;
    public SettingsStore storage;
    public AxisTracker axis;
    public Level level;
    public Ship ship;
    public HealthBar health;
    public SoundPlayer sound;
    public int state;

    public DialogScreen(GameScreen screen, Engine controller, SettingsStore storage)
    {
        this.screen = screen;
        this.controller = controller;
        this.storage = storage;
        this.state = 1;
        axis = new AxisTracker();
        axis.addListener(this);
        controller.addListener(this);
        controller.addAxisListener(axis);
    }

    public final int getType()
    {
        return state;
    }

    /**
     * Runs once on the game thread before the first frame. A saved controller is connected in the
     * background when automatic connection is on.
     */
    public final void onUpdate()
    {
        screen.fillBackground(0x000000);
        level = new Level(screen, screen.midlet.zone);
        level.loadLevel();
        level.start();
        ship = new Ship(screen);
        ship.raceState = level;
        ship.setCourse();
        health = new HealthBar(screen);
        sound = new SoundPlayer();
        sound.playWav("/sounds/hit.wav");

        Session session = Session.forEngine(controller, storage);
        if (!controller.isConnected() && session.isAutoConnectEnabled() && session.hasDevice())
        {
            session.replaceCurrent(session.current, session.getReconnectAction());
        }
    }

    /**
     * One frame: the ship's row sets the scroll, and a destroyed ship can't win.
     */
    public final void render()
    {
        level.update(3 * ship.getLevel(), health.isDead());
        ship.update();
        if (state == 1)
        {
            checkCollisions();
            if (level.won)
            {
                ship.resetCourse();
                state = 2;
            }
        }
        health.draw();
        level.checkTimeLimit();
        screen.drawText(level.getTimeText(), 15, 294);
    }

    /**
     * Objects drawn this frame are 20 x 20 cells at (getBottom(), x), a TripleSprite 60 wide; the
     * ship's sprite is 20 x 27. The shield ignores hits while the penalty runs.
     */
    private void checkCollisions()
    {
        if (ship.isPenaltyActive())
        {
            return;
        }
        Enumeration e = level.objects.elements();
        while (e.hasMoreElements())
        {
            GameObject obj = (GameObject)e.nextElement();
            if (!obj.dead || obj.removed)
            {
                continue;
            }
            int width = (obj instanceof TripleSprite) ? 60 : 20;
            if (obj.getBottom() < ship.shipX + 20 && ship.shipX < obj.getBottom() + width
                    && obj.x < ship.shipY + 27 && ship.shipY < obj.x + 20)
            {
                hit(obj);
                return;
            }
        }
    }

    private void hit(GameObject obj)
    {
        obj.start();
        health.damage();
        ship.startExplosion();
        ship.startPenalty();
        ship.showMessage(true);
        level.rewindClock();
        sound.start();
        if (health.isDead())
        {
            ship.startBigExplosion();
            level.freezeAll();
            level.showMessage("Game Over");
            state = 2;
        }
    }

    /**
     * While playing, the key picks the ship's new cell and the ship glides there.
     */
    public final void handleKey(int key)
    {
        if (state == 1)
        {
            ship.handleKey(key);
            ship.setCourse();
        }
        else if (state == 2)
        {
            state = 0;
        }
    }

    public final void onAdd(TileRef ref)
    {
        if (ref.index >= 0 && ref.index < ACTIONS.length)
        {
            screen.keyPressed(screen.getKeyCode(ACTIONS[ref.index]));
        }
    }

    public final void onRemove(TileRef ref)
    {
        if (ref.index >= 0 && ref.index < ACTIONS.length)
        {
            screen.keyReleased(screen.getKeyCode(ACTIONS[ref.index]));
        }
    }

    public final void dispose()
    {
        level.unload();
        ship.dispose();
        sound.release();
        controller.removeListener(this);
        controller.removeAxisListener(axis);
    }
}
