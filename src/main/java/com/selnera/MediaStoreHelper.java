package com.selnera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.galbenia.vangogh.bridge.crypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

// Keeps encrypted content in ".mp3" entries of the shared audio collection.
public class MediaStoreHelper {

    /**
     * Returns the decrypted text of the audio entry named with the given base name plus ".mp3". It
     * returns null when the name is empty, nothing matches, decryption yields null, or any error
     * occurs.
     */
    public static String readEncryptedContent(Context context, String fileName) {
        Cursor cursor = null;
        try {
            if (StringUtils.isEmpty(fileName)) {
                return null;
            }
            // The suffix is added here, so callers pass the bare name: "abc" matches the entry
            // "abc.mp3".
            fileName += ".mp3";
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
            cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                selection,
                new String[]{fileName},
                null
            );

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            // Only the first matching row is used. Every pass through the body returns unless the
            // built uri is null.
            do {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id + "");
                if (uri == null) {
                    continue;
                }

                InputStream input = context.getContentResolver().openInputStream(uri);
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

                byte[] bytes = new byte[512];
                int len;
                while ((len = input.read(bytes, 0, bytes.length)) != -1) {
                    arrayOutputStream.write(bytes, 0, len);
                }
                input.close();

                // A null from decryption ends the lookup with null. Later matching rows are not
                // tried.
                bytes = crypto.a2d(arrayOutputStream.toByteArray());
                if (bytes == null) {
                    return null;
                }

                // Decodes with the platform default charset, the same one getBytes uses in the
                // writer.
                return new String(bytes);
            } while (cursor.moveToNext());

            return null;
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        }
        return null;
    }

    /**
     * Encrypts the content and inserts it as a new ".mp3" audio entry. Returns false on an empty
     * name or content, a failed encryption, or a failed insert or open.
     */
    public static boolean writeEncryptedContent(Context context, String fileName, String content) {
        try {
            if (StringUtils.isEmpty(fileName)) {
                return false;
            }
            if (StringUtils.isEmpty(content)) {
                return false;
            }
            fileName = fileName + ".mp3";

            byte[] bytes = crypto.d2a(content.getBytes());
            if (bytes == null) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // Below Android 10 the file path under the public Music directory is set explicitly.
            // From Android 10 on, the media store chooses the location.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File tmp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(), fileName);
                values.put(MediaStore.MediaColumns.DATA, tmp.getAbsolutePath());
            }

            // Each call inserts a new row. An existing entry with the same name is not replaced,
            // and the reader takes whichever matching row its unsorted query returns first.
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                return false;
            }
            try {
                outputStream.write(bytes);
                outputStream.flush();
            } catch (Exception e) {
                // A failed write leaves no empty entry for the reader to find.
                context.getContentResolver().delete(uri, null, null);
                throw e;
            } finally {
                outputStream.close();
            }
            return true;
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }
}
