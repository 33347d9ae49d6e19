/*
 * Carries the settings and collaborators for writing media: the constructor stores the destination
 * path, output format and video codec, while the encoder, container, writer and flags are public
 * fields with no setter here. getEncodedBuffer needs the encoder field set first and throws
 * IllegalStateException otherwise.
 */
package media.muxer;

import media.core.codec.Codec;
import media.core.codec.OutputFormat;
import media.core.codec.SampleWriter;
import media.core.codec.TrackInfo;
import media.core.codec.VideoEncoder;
import media.core.codec.container.MediaContainer;
import media.core.codec.sample.EncodedBuffer;

import java.nio.ByteBuffer;

/**
 * Класс для записи данных в мультимедийный контейнер.
 */
public class FileMuxer implements Sink, Muxer {

    public Codec videoCodec;
    public String mimeType;
    public String destinationPath;
    public OutputFormat format;
    public TrackInfo trackInfo;
    public MediaContainer container;
    public VideoEncoder encoder;
    public SampleWriter sampleWriter;

    public boolean finished = false;

    public boolean headerWritten = false;

    public ThreadLocal<ByteBuffer> byteBuffers = new ThreadLocal<>();

    public FileMuxer(String destinationPath, OutputFormat format, Codec videoCodec, Codec audioCodec) {
        // A null path is refused only with the IMG format; every other format accepts null here.
        if (destinationPath == null && format == OutputFormat.IMG) {
            throw new IllegalArgumentException("A destination file should be specified for the image muxer.");
        }
        this.destinationPath = destinationPath;
        this.format = format;
        this.videoCodec = videoCodec;
        this.format = format;
    }

    /**
     * Возвращает первый закодированный буфер видеокодера.
     * @return EncodedBuffer Первый буфер или null, если буферов нет.
     */
    public EncodedBuffer getEncodedBuffer() {
        if (encoder == null) {
            throw new IllegalStateException("Video encoder has not been initialized, init() must be called before using this class.");
        }
        EncodedBuffer[] buffers = encoder.getOutputBuffers();
        // A null array gives null; otherwise the buffer at index zero is returned and any others
        // are ignored.
        return buffers != null ? buffers[0] : null;
    }

}
