/*
 * Copies the asset named LocationDatabase.DATABASE_NAME over the file of that name at the app's
 * database path, in 8 KB chunks. Both streams close even when the copy fails, and the IOException
 * reaches the caller.
 */
package com.example.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the bundled numbering-plan database from the assets over the app's copy. */
public class DatabaseCopier {
    public static void copyDatabase(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(LocationDatabase.DATABASE_NAME);
             OutputStream out = new FileOutputStream(context.getDatabasePath(LocationDatabase.DATABASE_NAME))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }
}
