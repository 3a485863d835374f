package streamsharing;

/** A use case that shares a stream with others in a group. */
public class SharedChild {
}
