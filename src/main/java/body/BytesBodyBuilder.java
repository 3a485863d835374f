/*
 * Mutable holder of the prebuilt bytes or the parts that BytesBody takes.
 */
package body;

import java.util.ArrayList;
import java.util.List;

public final class BytesBodyBuilder {
    public final List<BodyPart> parts = new ArrayList<>();
    public byte[] data;
}
