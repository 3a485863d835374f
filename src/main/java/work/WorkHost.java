package work;

/** Owns work run as a block. */
public interface WorkHost {
    void doWork();
}
