package body;

import java.util.List;

/**
 * A multipart body: either prebuilt bytes (data), sent as they are, or parts that MultipartUtils
 * joins.
 */
public class MultipartRequestBody extends RequestBody {
    public final byte[] data;
    public final List<BodyPart> parts;

    public MultipartRequestBody(byte[] data, List<BodyPart> parts) {
        this.data = data;
        this.parts = parts;
    }

    /** The prebuilt bytes, or else the parts' contents, without the multipart framing. */
    @Override
    public int length() {
        if (data != null) {
            return data.length;
        }
        int length = 0;
        for (BodyPart part : parts) {
            length += part.data.length;
        }
        return length;
    }
}
