package multipart;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import body.BodyPart;
import body.MultipartRequestBody;

/** Builds multipart bodies and maps files into memory. */
public final class MultipartUtils {
    /** The boundary the executor names in its Content-Type header. */
    public static final String BOUNDARY = "esu2fhj1C0QmBl2Z";

    private MultipartUtils() {
    }

    /** Each part as a form-data file field, then the closing boundary. */
    public static byte[] buildBody(MultipartRequestBody body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BodyPart part : body.parts) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(part.data);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** The whole file behind the uri, read-only; null when it cannot be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }
}
