package media.muxer;

/**
 * Выходной получатель.
 */
public interface Sink {
}
