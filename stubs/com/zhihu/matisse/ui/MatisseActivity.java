/*
 * Stand-in for Matisse (not served): the picker screen. It draws no gallery of its own: it asks
 * the system picker (ACTION_GET_CONTENT) for the wanted media, at most the wanted count, then
 * returns the picked Uris and their file paths to its caller (and the OnSelectedListener). Opened
 * for the upload screen, it hands the picked files to the app's upload instead
 * (<package>.START_UPLOAD with uploadType "some", the app's upload request).
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_UPLOADING = "extra_uploading";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        List<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (types != null && types.size() == 1) {
            pick.setType(types.get(0));
        } else {
            pick.setType("*/*");
            if (types != null) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
            }
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(pathOf(uri));
        }
        OnSelectedListener listener = SelectionCreator.getOnSelectedListener();
        if (listener != null) {
            listener.onSelected(uris, paths);
        }
        if (getIntent().hasExtra(EXTRA_UPLOADING)) {
            requestUpload(paths);
            finish();
            return;
        }
        Intent result = new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths)
                .putExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE,
                        getIntent().getBooleanExtra(Matisse.EXTRA_RESULT_ORIGINAL_ENABLE, false));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Asks the app to upload the files: fileNames "a.mp4;b.jpg" and selectedDirectorFiles
     * "a.mp4=/dir/a.mp4;b.jpg=/dir/b.jpg". Items with no file path are left out.
     */
    private void requestUpload(List<String> paths) {
        StringBuilder names = new StringBuilder();
        StringBuilder files = new StringBuilder();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            String name = new java.io.File(path).getName();
            names.append(names.length() > 0 ? ";" : "").append(name);
            files.append(files.length() > 0 ? ";" : "").append(name).append('=').append(path);
        }
        if (names.length() == 0) {
            return;
        }
        sendBroadcast(new Intent(getPackageName() + ".START_UPLOAD")
                .setPackage(getPackageName())
                .putExtra("uploadType", "some")
                .putExtra("fileNames", names.toString())
                .putExtra("selectedDirectorFiles", files.toString()));
    }

    /** The file path of a picked item: the file Uri's path, or the media database's DATA column. */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return c.getString(column);
                }
            }
        } catch (RuntimeException e) {
            // The provider has no DATA column: no path for this item.
        }
        return null;
    }
}
