/*
 * Immutable part of a multipart body: field name, file name, content type and raw bytes.
 */
package body;

/** One file part of a multipart body. */
public final class BodyPart {
    public final String name;
    public final String fileName;
    public final String contentType;
    /**
     * MultipartRequestBody.length sums these arrays, so data must not be null when parts are used.
     */
    public final byte[] data;

    public BodyPart(String name, String fileName, String contentType, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }
}
