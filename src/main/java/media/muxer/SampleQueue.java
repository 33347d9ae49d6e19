/*
 * Declares CountedSample, a media sample paired with a reference count; SampleQueueImpl lowers the
 * count and recycles the sample at zero.
 */
package media.muxer;

import media.core.codec.sample.MediaSample;

public interface SampleQueue {

    /**
     * Сэмпл со счётчиком ссылок.
     */
    class CountedSample {

        public MediaSample sample;
        public int count;

        public CountedSample(MediaSample sample, int count) {
            this.sample = sample;
            this.count = count;
        }
    }
}
