/*
 * Builds a tus upload from an Android content Uri. Each constructor queries the content resolver
 * for the display name, reads the byte size from a file descriptor, then opens an input stream for
 * the data and records the Uri. openDescriptor closes the query cursor on its failure paths, so
 * the constructors need not. The second constructor can fall back to the file path for a name and
 * writes the name into a caller-supplied metadata map. The fingerprint joins the Uri text and the
 * size, so the same Uri with a different size gets a different fingerprint.
 */
package io.tus.android.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import io.tus.java.client.TusUpload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TusAndroidUpload extends TusUpload {
    private Uri fileUri;

    public TusAndroidUpload(Uri uri, Context context) throws FileNotFoundException {
        Log.i("wangpeng", "UploadService TusAndroidUpload start");
        ContentResolver resolver = context.getContentResolver();
        // Requests only size and display name; a null cursor means the provider gave no answer,
        // which is reported as FileNotFoundException.
        Cursor returnCursor = resolver.query(uri, new String[]{OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (returnCursor == null) {
            Log.i("wangpeng", "UploadService TusAndroidUpload cursor == null ");
            throw new FileNotFoundException();
        }
        /*
         * Get the column index of the display name,
         * move to the first row in the Cursor and read it.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        // An empty result means the Uri names nothing readable, so the cursor is closed before
        // throwing.
        if (!returnCursor.moveToFirst()) {
            returnCursor.close();
            throw new FileNotFoundException();
        }

        String name = returnCursor.getString(nameIndex);
        Log.i("wangpeng", "UploadService TusAndroidUpload name: " + name);

        ParcelFileDescriptor f = openDescriptor(resolver, uri, returnCursor);

        // The size comes from the descriptor rather than the SIZE column; the descriptor is closed
        // right after, and a failure to close is only logged.
        long i_size = f.getStatSize();
        try {
            f.close();
        } catch (IOException e) {
            Log.e("wangpeng", "UploadService TusAndroidUpload unable to close ParcelFileDescriptor", e);
        }

        setSize(i_size);
        // The stream is opened separately, after the descriptor is closed, and this class does not
        // close it.
        InputStream inputStram = resolver.openInputStream(uri);
        setInputStream(inputStram);
        fileUri = uri;

        // Generate a fingerprint which is unique and consistent for each upload
        String fingerprint = String.format("%s-%d", uri.toString(), i_size);
        // For example, a size of 1024 gives the Uri text followed by "-1024".
        setFingerprint(fingerprint);
        Log.i("wangpeng", "UploadService TusAndroidUpload size: " + String.format("%s ------ %d", uri.toString(), i_size));


        Map<String, String> metadata = new HashMap<String, String>();
        metadata.put("filename", name);
        setMetadata(metadata);

        returnCursor.close();
    }

    public TusAndroidUpload(Uri uri, Context context, Map<String, String> metadata) throws FileNotFoundException {
        Log.i("wangpeng", "UploadService TusAndroidUpload start");
        ContentResolver resolver = context.getContentResolver();
        // Adds the DATA column so a file path can supply the name when the provider gives no
        // display name.
        Cursor returnCursor = resolver.query(uri, new String[]{OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME,MediaStore.Images.Media.DATA}, null, null, null);
        if (returnCursor == null) {
            Log.i("wangpeng", "TusAndroidUpload cursor == null ");
            throw new FileNotFoundException();
        }
        /*
         * Get the column index of the display name,
         * move to the first row in the Cursor and read it.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (!returnCursor.moveToFirst()) {
            returnCursor.close();
            throw new FileNotFoundException();
        }

        String name = returnCursor.getString(nameIndex);
        Log.i("wangpeng", "UploadService TusAndroidUpload name: " + name);

		// Fall back to the last path segment of the file path
		if(TextUtils.isEmpty(name)){
            // Takes the text after the last slash, so "/dir/a.jpg" gives "a.jpg"; with no slash
            // lastIndexOf returns -1 and the whole path is kept. If the path is empty too, name
            // keeps its empty or null value.
            String dataPath = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if(!TextUtils.isEmpty(dataPath)){
                int lastIndex = dataPath.lastIndexOf("/");
                name = dataPath.substring(lastIndex + 1);
            }
            Log.i("wangpeng", "UploadService TusAndroidUpload 222 name: " + name);
        }

        ParcelFileDescriptor f = openDescriptor(resolver, uri, returnCursor);

        long i_size = f.getStatSize();
        try {
            f.close();
        } catch (IOException e) {
            Log.e("wangpeng", "UploadService TusAndroidUpload unable to close ParcelFileDescriptor", e);
        }

        setSize(i_size);
        InputStream inputStram = resolver.openInputStream(uri);
        setInputStream(inputStram);
        fileUri = uri;

        // Generate a fingerprint which is unique and consistent for each upload
        String fingerprint = String.format("%s-%d", uri.toString(), i_size);
        setFingerprint(fingerprint);
        Log.i("wangpeng", "UploadService TusAndroidUpload size: " + String.format("%s ------ %d", uri.toString(), i_size));


        // The caller's map is changed in place; with a null map no metadata is set at all, not
        // even the filename.
        if (metadata != null) {
            metadata.put("filename", name);
            setMetadata(metadata);
        }

        returnCursor.close();
    }


    public Uri getUploadFileUri() {
        return fileUri;
    }

    /** Opens the Uri's descriptor; when it can't be opened the query cursor is closed first. */
    private static ParcelFileDescriptor openDescriptor(ContentResolver resolver, Uri uri, Cursor returnCursor) throws FileNotFoundException {
        ParcelFileDescriptor f;
        try {
            // Opened read-only just to read the size; checked and runtime failures both close the
            // cursor and are rethrown unchanged.
            f = resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException | RuntimeException e) {
            returnCursor.close();
            throw e;
        }
        if (f == null) {
            returnCursor.close();
            throw new FileNotFoundException();
        }
        return f;
    }
}
