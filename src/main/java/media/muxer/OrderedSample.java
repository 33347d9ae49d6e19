/*
 * Pairs a sample's timing info with its reference-counted queue entry so samples sort by
 * timestamp, earliest first.
 */
package media.muxer;

import media.core.codec.sample.SampleInfo;

/**
 * Сэмпл, упорядочиваемый по временной метке.
 */
public class OrderedSample implements Comparable {

    public SampleQueue.CountedSample entry;
    public SampleInfo sample;

    public OrderedSample(SampleInfo sample, SampleQueue.CountedSample entry) {
        this.sample = sample;
        this.entry = entry;
    }

    @Override
    public int compareTo(Object o) {
        OrderedSample another = (OrderedSample) o;
        if (another == null) {
            return -1;
        }
        long a = sample.timestamp;
        long b = another.sample.timestamp;
        // Example: timestamps 10 and 20 give -1, and equal timestamps give 0, so the earlier
        // sample sorts first.
        return a > b ? 1 : (a == b ? 0 : -1);
    }

    public SampleQueue.CountedSample getEntry() {
        return entry;
    }

}
