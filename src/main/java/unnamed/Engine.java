/*
 * Dispatches key, analog, selection and connection events to three listener lists and manages one
 * connection task. Registration and every fire method synchronize on eventLock, so each dispatch
 * calls its listeners one at a time in registration order. connect and disconnect are serialized
 * on stateLock. connect starts a PacketReader and blocks until it reports done; disconnect stops
 * the task and waits a bounded time. getVersion reads a version string from a bundled resource and
 * caches it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Engine {

    /**
     * Guards the three listener lists and each dispatch loop over them.
     */
    private final Object eventLock = new Object();
    /**
     * Held for the whole of connect and disconnect, including the wait on the task, so the two
     * never overlap.
     */
    private final Object stateLock = new Object();
    private Vector gameListeners = null;
    private Vector listeners = null;
    private Vector axisListeners = null;
    /**
     * Each fire method returns without dispatching when this is false.
     */
    private volatile boolean running = true;
    public int mode;
    public DeviceState deviceState;
    /**
     * Task of the most recent connect. It is kept after the call returns, and isConnected asks it
     * whether it is still ready.
     */
    private PacketReader connectTask = null;
    /**
     * Passed to the next disconnect event. disconnect clears it so that event reports no reset,
     * and fireDisconnected then restores it to true.
     */
    private boolean needsReset = true;
    private static String version;

    /**
     * Only modes 1 and 2 are accepted. Session uses the mode as the key for the stored device.
     */
    public Engine(int engineMode) {
        if (engineMode != 1 && engineMode != 2) throw new IllegalArgumentException();
        this.mode = engineMode;
    }

    public final void addGameListener(Visitor listener) {
        if (listener == null) throw new NullPointerException();
        synchronized(eventLock) {
            // Lists are created on first registration, so the fire methods treat a null list as
            // having no listeners.
            if (gameListeners == null) {
                gameListeners = new Vector(1);
            }
            gameListeners.addElement(listener);
        }
    }

    public final void removeGameListener(Visitor listener) {
        synchronized(eventLock) {
            gameListeners.removeElement(listener);
        }
    }

    public final void addListener(ItemObserver listener) {
        if (listener == null) throw new NullPointerException();
        synchronized(eventLock) {
            if (listeners == null) {
                listeners = new Vector(1);
            }
            listeners.addElement(listener);
        }
    }

    public final void removeListener(ItemObserver listener) {
        synchronized(eventLock) {
            listeners.removeElement(listener);
        }
    }

    public final void addAxisListener(AxisTracker listener) {
        if (listener == null) throw new NullPointerException();
        synchronized(eventLock) {
            if (axisListeners == null) {
                axisListeners = new Vector(1);
            }
            axisListeners.addElement(listener);
        }
    }

    public final void removeAxisListener(AxisTracker listener) {
        synchronized(eventLock) {
            axisListeners.removeElement(listener);
        }
    }

    public final void fireKeyPressed(int keyCode) {
        synchronized(eventLock) {
            if (!running) return;
            if (listeners != null) {
                ItemObserver listener;
                // One event object is shared by every listener in a dispatch.
                TileRef event = new TileRef(this, keyCode);
                for (int i = 0; i < listeners.size(); i++) {
                    listener = (ItemObserver) listeners.elementAt(i);
                    listener.onAdd(event);
                }
            }
        }
    }

    public final void fireKeyReleased(int keyCode) {
        synchronized(eventLock) {
            if (!running) return;
            if (listeners != null) {
                ItemObserver listener;
                TileRef event = new TileRef(this, keyCode);
                for (int i = 0; i < listeners.size(); i++) {
                    listener = (ItemObserver) listeners.elementAt(i);
                    listener.onRemove(event);
                }
            }
        }
    }

    public final void fireAnalog(int axis, int x, int y, int minX, int maxX, int minY, int maxY) {
        synchronized(eventLock) {
            if (!running) return;
            if (axisListeners != null) {
                AxisTracker listener;
                // Each tracker receives the raw values together with their bounds and scales them
                // itself.
                AnalogEvent event = new AnalogEvent(this, axis, x, y, minX, maxX, minY, maxY);
                for (int i = 0; i < axisListeners.size(); i++) {
                    listener = (AxisTracker) axisListeners.elementAt(i);
                    listener.update(event);
                }
            }
        }
    }

    public final void fireSelect(int index, int max, int defaultValue, int min) {
        synchronized(eventLock) {
            if (!running) return;
            if (gameListeners != null) {
                Visitor listener;
                SelectEvent event = new SelectEvent(this, index, max, defaultValue, min);
                for (int i = 0; i < gameListeners.size(); i++) {
                    listener = (Visitor) gameListeners.elementAt(i);
                    listener.visit(event);
                }
            }
        }
    }

    public final void fireConnected(DeviceState newDeviceState) {
        synchronized(eventLock) {
            if (!running) return;
            if (gameListeners != null) {
                Visitor listener;
                Scaler event = new Scaler(this);
                for (int i = 0; i < gameListeners.size(); i++) {
                    listener = (Visitor) gameListeners.elementAt(i);
                    listener.visit(event);
                }
            }
        }
    }

    /**
     * The event carries the current needsReset, which is then set back to true, so a false set by
     * disconnect reaches at most one disconnect event.
     */
    public final void fireDisconnected() {
        synchronized(eventLock) {
            if (!running) return;
            if (gameListeners != null) {
                Visitor listener;
                InvertedScaler event = new InvertedScaler(this, needsReset);
                for (int i = 0; i < gameListeners.size(); i++) {
                    listener = (Visitor) gameListeners.elementAt(i);
                    listener.visit(event);
                }
            }
        }
        needsReset = true;
    }

    public final boolean isConnected() {
        // False before the first connect and whenever the task reports that it is not ready.
        if (connectTask == null || !connectTask.isReady()) return false;
        return true;
    }

    public final void connect(BluetoothConnection address) throws SecurityException, IOException {
        synchronized(stateLock) {
            if (isConnected()) throw new IllegalStateException();
            if (address == null) throw new NullPointerException();
            // A new task replaces the earlier one; this happens only after isConnected has
            // returned false.
            connectTask = new PacketReader(this, address);
            connectTask.start();
            try {
                // Blocks until the task finishes its attempt. An interrupt is only printed, and
                // the result is still checked below.
                connectTask.awaitDone();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            Throwable error;
            // Errors caught on the task thread are rethrown here when they are SecurityException
            // or IOException. Any other error falls through to the connected check below.
            if ((error = connectTask.error) != null) {
                if (error instanceof SecurityException) throw (SecurityException)error;
                if (error instanceof IOException) throw (IOException)error;
            }
            if (!connectTask.connected) throw new IOException();
        }
    }

    public final void disconnect() throws IOException {
        synchronized(stateLock) {
            // Returns early when not connected, so needsReset stays true and no stop is issued.
            if (!isConnected()) return;
            // Marks the next disconnect event as not needing a reset.
            needsReset = false;
            connectTask.stop();
            try {
                // Waits at most 5000 ms for the task to end; an interrupt ends the wait early and
                // is ignored.
                connectTask.waitForFinish(5000L);
            } catch (InterruptedException ie) {}
        }
    }

    // Reads the version string from the first line of the /zcv resource
    public static String getVersion() {
        // The result is cached after the first call, including the 0.0.0 fallback used when the
        // resource is missing or reading it throws.
        if (version == null) {
            String versionString = "0.0.0";
            try {
                InputStream in;
                if ((in = Engine.class.getResourceAsStream("/zcv")) != null) {
                    // Reads at most 16 bytes. The loop keeps reading until the buffer is full or
                    // the stream ends.
                    byte[] bytes = new byte[16];
                    int bytesRead = 0;
                    int bytesRemaining = bytes.length;
                    while (bytesRemaining > 0) {
                        if ((bytesRead = in.read(bytes, bytes.length - bytesRemaining, bytesRemaining)) < 0) break;
                        bytesRemaining -= bytesRead;
                    }
                    in.close();
                    int newlinePos;
                    // Bytes are decoded with the platform default encoding and only the text
                    // before the first newline is kept. trim also strips the zero bytes left over
                    // when the resource is shorter than 16 bytes.
                    if ((newlinePos = (versionString = new String(bytes)).indexOf('\n')) >= 0) {
                        versionString = versionString.substring(0, newlinePos);
                    }
                    versionString = versionString.trim();
                }
            } catch (IOException e) {}
            version = versionString;
        }
        return version;
    }

}
