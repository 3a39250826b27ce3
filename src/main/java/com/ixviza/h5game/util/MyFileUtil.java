package com.ixviza.h5game.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures to files of the app.
 */
public class MyFileUtil {

    private static final String TAG = MyFileUtil.class.getName();

    private MyFileUtil() {

    }

    /**
     * Saves the bitmap as a JPEG named fileName in the app's cache folder, replacing any file of
     * that name.
     *
     * @return the file's absolute path
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
