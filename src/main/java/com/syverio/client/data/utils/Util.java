package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * Sleeps for millis; an interrupt only ends the sleep early, so the callers' loops go on.
     */
    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            XGLog.w("sleep interrupted");
        }
    }

    /**
     * The file's lines as UTF-8, without line terminators.
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            close(reader);
        }
        return lines;
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean delete(File file) {
        return file == null || file.delete() || !file.exists();
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            XGLog.e("close failed", e);
        }
    }
}
