package com.quavetia.app.daiemoticon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships prebuilt in the app assets; the file is copied into the app's
 * database directory once, and the helper opens that copy.
 */
public final class DaiDatabaseHelper extends SQLiteOpenHelper{
    private static String databaseName = "dai.db";
    private final Context context;

    public DaiDatabaseHelper(Context context){
        super(context, databaseName, null, 1);
        this.context = context;
    }

    private void copyFromAssets(){
        File file = context.getDatabasePath(databaseName);
        // An existing file is never recopied.
        if (!file.exists()) {
            // Letting the helper create and close an empty database first makes the databases
            // directory exist, so the FileOutputStream below can create the file.
            getReadableDatabase();
            getReadableDatabase().close();
            try (InputStream input = context.getAssets().open(databaseName);
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } catch (IOException e) {
                // A failed copy leaves no file behind, so the next open copies again.
                file.delete();
                throw new RuntimeException("Error creating source database", e);
            }
        }
    }

    /**
     * Any failure is ignored, leaving the helper to open whatever file is there.
     */
    public final void copyDatabase(){
        try{
            copyFromAssets();
        }catch (Exception e){
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db){
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "title");
        onCreate(db);
    }

}
