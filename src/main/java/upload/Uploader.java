package upload;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import aai.telemetry.AAITelemetryJNI;
import body.BodyPart;
import body.MultipartRequestBody;
import config.RequestConfig;
import http.request.HttpRequest;
import http.request.HttpRequestExecutor;
import request.RequestBuilder;
import storage.EventDataType;

/** Finds, reads and sends the stored telemetry event files. */
public final class Uploader {
    /** One lock per data type, so one upload of a type runs at a time. */
    public static final ConcurrentHashMap<EventDataType, Lock> locks = new ConcurrentHashMap<>();

    private Uploader() {
    }

    /** The stored files of the type, or null when its directory does not exist. */
    public static File[] listFiles(EventDataType type, Context context) {
        return new File(context.getFilesDir(), type.directory).listFiles((dir, name) -> name.endsWith(type.fileSuffix));
    }

    /** The files' event blocks packed into one upload by the native library; null when a file cannot be read. */
    public static byte[] readFiles(File[] files) {
        byte[][] blocks = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            blocks[i] = new byte[(int) files[i].length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(files[i]))) {
                in.readFully(blocks[i]);
            } catch (IOException e) {
                return null;
            }
        }
        return AAITelemetryJNI.loaded ? AAITelemetryJNI.O0OO0oOo0o0o(blocks) : null;
    }

    /** Posts the data as a multipart file to the path (relative to the base URL); true when the server answered 200. */
    public static boolean upload(byte[] data, String path, Map headers, String certificate) {
        RequestBuilder builder = new RequestBuilder(5);
        builder.url = path;
        if (headers != null) {
            builder.headers.putAll(headers);
        }
        builder.certificate = certificate;
        builder.body = new MultipartRequestBody(null, Collections.singletonList(
                new BodyPart("file", path.substring(path.lastIndexOf('/') + 1), "application/octet-stream", data)));
        RequestConfig config = new RequestConfig();
        config.timeoutMillis = 30000;
        return new HttpRequestExecutor(config).execute(new HttpRequest(builder)).response != null;
    }
}
