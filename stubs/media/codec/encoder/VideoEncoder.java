package media.codec.encoder;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the app's video encoder library (not in the tree, not served): writes frames to an
 * H.264 MP4 file through jcodec's SequenceEncoder. Only the members the app calls.
 */
public class VideoEncoder {
    private final SequenceEncoder encoder;

    private VideoEncoder(SequenceEncoder encoder) {
        this.encoder = encoder;
    }

    public static VideoEncoder create(File out, int fps) throws IOException {
        return new VideoEncoder(SequenceEncoder.createSequenceEncoder(out, fps));
    }

    /** Takes an RGB picture, as FrameConverter.fromBitmap makes it. */
    public void encode(Picture frame) throws IOException {
        encoder.encodeNativeFrame(frame);
    }

    public void finish() throws IOException {
        encoder.finish();
    }
}
