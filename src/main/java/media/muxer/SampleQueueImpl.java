package media.muxer;

import media.core.codec.sample.MediaSample;

import java.util.ArrayList;
import java.util.List;

public class SampleQueueImpl implements SampleQueue {

    public List<MediaSample> queue = new ArrayList<>();

    /**
     * Уменьшает счётчик ссылок и возвращает сэмпл в очередь, когда счётчик обнулился.
     */
    public void release(CountedSample sample) {
        // Not synchronized, so concurrent releases of one sample need outside locking.
        sample.count--;
        // Using <= 0 means extra releases past zero add the same sample to the queue again.
        if (sample.count <= 0) {
            // Dropping the data lets it be garbage-collected while the sample object waits for
            // reuse.
            sample.sample.data = null; // Данные сэмпла освобождаются перед возвратом в очередь.
            queue.add(sample.sample);
        }
    }
}
