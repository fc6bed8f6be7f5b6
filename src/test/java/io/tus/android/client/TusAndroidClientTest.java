package io.tus.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TusAndroidClientTest {
    private static final String AUTHORITY = "io.tus.android.client.test";
    private static File file;
    private static String displayName;
    private static boolean noRow;

    /** A document provider like the gallery's: name, size and path columns, and the file itself. */
    public static class FileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_size": row[i] = file.length(); break;
                    case "_display_name": row[i] = displayName; break;
                    default: row[i] = file.getPath(); break;
                }
            }
            if (!noRow) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    private final Uri uri = Uri.parse("content://" + AUTHORITY + "/evidence/7");

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        file = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("0123456789".getBytes());
        }
        displayName = "clip.mp4";
        noRow = false;
        Robolectric.setupContentProvider(FileProvider.class, AUTHORITY);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    @Test
    public void uploadReadsSizeNameAndBytesFromTheContentUri() throws Exception {
        TusAndroidUpload upload = new TusAndroidUpload(uri, context);

        assertEquals(10, upload.getSize());
        assertEquals(uri + "-10", upload.getFingerprint());
        assertEquals("clip.mp4", upload.getMetadata().get("filename"));
        assertEquals("0123456789", read(upload.getInputStream()));
        assertEquals(uri, upload.getUploadFileUri());
    }

    @Test
    public void uploadWithMetadataFallsBackToThePathForAMissingName() throws Exception {
        displayName = null;
        Map<String, String> metadata = new HashMap<>();
        metadata.put("userId", "1001");

        TusAndroidUpload upload = new TusAndroidUpload(uri, context, metadata);

        assertEquals("clip.mp4", upload.getMetadata().get("filename"));
        assertEquals("1001", upload.getMetadata().get("userId"));
    }

    @Test
    public void uploadOfAnUnknownUriIsAMissingFile() {
        try {
            new TusAndroidUpload(Uri.parse("content://nobody.here/1"), context);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void uploadOfAUriWithNoRowIsAMissingFile() {
        noRow = true;
        try {
            new TusAndroidUpload(uri, context);
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            new TusAndroidUpload(uri, context, new HashMap<String, String>());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void urlStoreKeepsTheResumeUrlAndTheLatestUpload() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("tus", Context.MODE_PRIVATE);
        TusPreferencesURLStore store = new TusPreferencesURLStore(prefs);
        URL url = new URL("http://127.0.0.1:1080/files/abc");

        store.setFilePath("/sdcard/clip.mp4");
        store.set("fp-1", url);
        assertEquals(url, store.get("fp-1"));
        assertEquals("fp-1", store.getUriString());
        assertEquals(url.toString(), store.getUrlString());
        assertEquals("/sdcard/clip.mp4", store.getFilePath());

        store.removeUriString();
        assertEquals("", store.getUriString());
        assertEquals(url, store.get("fp-1"));

        store.remove("fp-1");
        assertNull(store.get("fp-1"));
        assertEquals("", store.getFilePath());
    }

    @Test
    public void urlStoreDropsAnUnreadableUrl() {
        SharedPreferences prefs = context.getSharedPreferences("tus", Context.MODE_PRIVATE);
        prefs.edit().putString("fp-2", "not a url").commit();
        TusPreferencesURLStore store = new TusPreferencesURLStore(prefs);

        assertNull(store.get("fp-2"));
        assertEquals("", prefs.getString("fp-2", ""));
        assertNull(store.get(""));
    }
}
