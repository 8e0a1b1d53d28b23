/*
 * One Random per instance draws the index, so repeated calls on the same object vary.
 */
package app.common.util.routing;

import java.util.Random;

/**
 * Spreads devices over the content servers: the router names a range "first-last" of server
 * entries and each device picks one of them.
 */
public class RouterIndexer {

    private final Random random = new Random();

    /**
     * A uniformly chosen index from first to last, both included. A reversed range is read the
     * other way round.
     */
    public int pickIndex(int first, int last) {
        int low = Math.min(first, last);
        int high = Math.max(first, last);
        // pickIndex(5, 3) makes low 3 and high 5; nextInt(3) yields 0 to 2, so the result is 3 to
        // 5.
        return low + random.nextInt(high - low + 1);
    }
}
