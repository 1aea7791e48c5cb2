package unnamed;

/**
 * The frame clock: time passed since the previous frame.
 */
public class TimeSource {
    public static TimeSource current = new TimeSource();

    // longest step a frame may take, so that a stall does not throw the runners ahead
    private static final int MAX_STEP = 100;

    public int diffTime;
    private long last;

    public void advance() {
        long now = System.currentTimeMillis();
        // The first call gives 0, since last is still 0. A 350 ms stall gives 100.
        diffTime = last == 0 ? 0 : (int) Math.min(now - last, MAX_STEP);
        last = now;
    }
}
