package hisense.phone.monitor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Files on the TF card through the storage access framework. LauncherActivity saves the tree Uri
 * the user granted for the card root (saveTreeUri); paths under that root are then reached as
 * DocumentFiles of that tree.
 */
public class DocumentUtil {
    private static final String PREFS = "doc.tree.uri";

    /**
     * Keeps the granted tree Uri for the storage root at rootPath, with persistable read and
     * write permission.
     */
    public static void saveTreeUri(Context context, String rootPath, Uri uri) {
        if (uri == null || TextUtils.isEmpty(rootPath)) return;
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            SopCastLog.w("DocumentUtil", "no persistable permission for " + uri);
        }
        prefs(context).edit().putString(rootPath, uri.toString()).commit();
    }

    /**
     * True when recordings go to the TF card: the card is in use and a tree Uri is saved for it.
     */
    public static boolean shouldUseDocumentFile(Context context) {
        return CommonUtils.checkTFCardEnable() && treeUri(context, CommonUtils.getDocRootPath(context)) != null;
    }

    /**
     * The DocumentFile at the path of file under the saved root, creating missing folders and
     * the file itself (mime from the extension, else kind + "/*"). An existing file is returned as
     * it is. Null when no tree is saved for the root or the path is outside it.
     */
    public static DocumentFile createFile(Context context, File file, String kind) {
        DocumentFile parent = findParent(context, file, true);
        if (parent == null) return null;
        DocumentFile existing = parent.findFile(file.getName());
        if (existing != null) return existing;
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) mime = kind + "/*";
        return parent.createFile(mime, file.getName());
    }

    public static OutputStream getOutputStream(Context context, DocumentFile file) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(file.getUri());
    }

    /**
     * Deletes the file through the card's tree, or directly when it is not on the card.
     */
    public static boolean delete(Context context, File file) {
        DocumentFile parent = findParent(context, file, false);
        if (parent != null) {
            DocumentFile doc = parent.findFile(file.getName());
            if (doc != null) return doc.delete();
        }
        return file.delete();
    }

    /**
     * The file-system path of a DocumentFile: the path of a file Uri, or for a document of the
     * card's tree the saved root plus the document's path within the volume.
     */
    public static String getFilePath(Context context, DocumentFile file) {
        Uri uri = file.getUri();
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String root = CommonUtils.getDocRootPath(context);
        String docId = DocumentsContract.getDocumentId(uri);
        int colon = docId.indexOf(':');
        return root + "/" + docId.substring(colon + 1);
    }

    private static DocumentFile findParent(Context context, File file, boolean create) {
        String root = CommonUtils.getDocRootPath(context);
        Uri tree = treeUri(context, root);
        String path = file.getAbsolutePath();
        if (tree == null || !path.startsWith(root + "/")) return null;
        DocumentFile dir = DocumentFile.fromTreeUri(context, tree);
        String[] parts = path.substring(root.length() + 1).split("/");
        for (int i = 0; i < parts.length - 1 && dir != null; i++) {
            if (parts[i].isEmpty()) continue;
            DocumentFile next = dir.findFile(parts[i]);
            if (next == null && create) next = dir.createDirectory(parts[i]);
            dir = next;
        }
        return dir;
    }

    private static Uri treeUri(Context context, String root) {
        if (TextUtils.isEmpty(root)) return null;
        String value = prefs(context).getString(root, null);
        return value == null ? null : Uri.parse(value);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
