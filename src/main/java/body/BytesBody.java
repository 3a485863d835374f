/*
 * Multipart body made from a builder's prebuilt bytes and its parts list.
 */
package body;

public final class BytesBody extends MultipartRequestBody {
    public BytesBody(BytesBodyBuilder builder) {
        super(builder.data, builder.parts);
    }
}
