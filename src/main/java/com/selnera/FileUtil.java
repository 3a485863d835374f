/*
 * Small file helpers: readFile loads a UTF-8 text file into one string, fileExists checks a path,
 * and writeFile replaces a file's contents. Each one logs problems and reports them through return
 * values instead of exceptions.
 */
package com.selnera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Returns null if the file does not exist and "" after an IOException; readLine strips line
     * breaks, so lines "ab" and "cd" come back as "abcd".
     */
    public static String readFile(String path, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                return null;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                stringBuilder.append(data);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable throwable) {
                }
            }
        }
        return "";
    }

    public static boolean fileExists(String path) {
        try {
            if (StringUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            return file.exists();
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Overwrites the file at the given path with the content.
     *
     * @return 0 on success, -1 on failure
     */
    public static int writeFile(String path, String content) {
        FileWriter fileWriter = null;
        try {
            File f = new File(path);
            // append=false truncates any existing file; FileWriter encodes with the platform
            // default charset, while readFile decodes UTF-8.
            fileWriter = new FileWriter(f, false);
            fileWriter.write(content);
        } catch (Throwable e) {
            // Any failure, including null content or a missing parent directory, logs only the
            // message and returns -1.
            Logger.logInfo(LogTags.TAG, e.getMessage());
            return -1;
        } finally {
            if (fileWriter != null) {
                try {
                    // A close failure is ignored, and the result stays 0.
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }

        return 0;
    }
}
