/*
 * A Random whose values all come from a 64-bit xorshift state (shifts 21, 35, 4) stepped by
 * nextLong.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {
    private long state;

    public XorShiftRandom() {
        super();
        setSeed(System.currentTimeMillis());
    }

    public XorShiftRandom(long seed) {
        super();
        setSeed(seed);
    }

    protected int next(int bits) {
        if(bits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        } else {
            // Keeps the low bits of the next 64-bit value.
            return (int) (this.nextLong() & ((1L << bits) - 1));
        }
    }

    public int nextInt() {
        return ((int) nextLong());
    }

    public long nextLong() {
        long x = state;
        x ^= (x << 21);
        x ^= (x >>> 35);
        x ^= (x << 4);
        return state = x;
    }

    public void setSeed(long seed) {
        // Zero becomes 1, since xorshift leaves zero at zero.
        this.state = (seed == 0) ? 1 : seed;
    }

    public int nextInt(int max) {
        return (Math.abs(nextInt() % max));
    }

    public double nextDouble() {
        // Joins 26 and 27 bits into a 53-bit fraction in [0, 1).
        return (((((long) next(26)) << 27) + next(27)) / (double) (1L << 53));
    }

    @Override
    public float nextFloat() {
        // 24 random bits divided by 2^24 give a value in [0, 1).
        return next(24) / ((float) (1L << 24));
    }
}
