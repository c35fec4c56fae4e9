/*
 * Holds an engine reference and offers static helpers that map an int linearly from one range to
 * another and round a float half up.
 */
package unnamed;

public class Scaler {

    public final Engine engine;

    public Scaler(Engine engine) {
       this.engine = engine;
    }

    public static int remap(int sourceValue, int sourceMin, int sourceMax, int targetMin, int targetMax) {
       if(sourceValue < sourceMin)
           sourceValue = sourceMin;
       else if(sourceValue > sourceMax)
           sourceValue = sourceMax;
       // remap(5, 0, 10, 0, 100) gives 5 / 10 * 100 = 50. If sourceMax equals sourceMin, 0 / 0 is
       // NaN, which casts to 0, so the result is targetMin.
       int target = roundToInt((float)(sourceValue - sourceMin) / (sourceMax - sourceMin) * (targetMax - targetMin)) + targetMin;
       if(target < targetMin)
           target = targetMin;
       else if(target > targetMax)
           target = targetMax;
       return target;
    }

    public static int roundToInt(float x) {
        return (int)Math.floor(x + 0.5D);
    }
}
