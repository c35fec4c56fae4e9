/*
 * Holds a particle's position, size and age, starting at age zero and alive until kill clears the
 * flag.
 */
package unnamed;

public final class Particle {

    public int x;
    public int y;
    public int size;
    public int age;
    public boolean alive;

    public Particle(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.age = 0;
        this.alive = true;
    }

    public final void kill() {
        this.alive = false;
    }
}
