package audit;

/**
 * One audit image from the capture results: the image data and the number stored with it.
 */
public class AuditImage {
    public final String imageData;
    public final long number;

    public AuditImage(String imageData, long number) {
        this.imageData = imageData;
        this.number = number;
    }
}
