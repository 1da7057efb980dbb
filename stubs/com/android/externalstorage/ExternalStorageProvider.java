/*
 * Stand-in for the system's external-storage documents provider (authority
 * com.android.externalstorage.documents), which serves the folder tree that the folder picker
 * returns. It is the host's part: the start and the tests register it, the app's manifest does not.
 * Document ids are "primary:" and a path under the external storage folder.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ExternalStorageProvider extends ContentProvider {
    private static final String ROOT = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The document id in a document/{id}, tree/{tree}/document/{id} or .../children URI. */
    private static String documentId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.get(segments.get(0).equals("tree") ? 3 : 1);
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(ROOT)) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(ROOT.length()));
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        // Flags are always 0, so no document claims write, delete or rename support, where the
        // system provider sets such flags for writable files.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeTypeOf(file))
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, 0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        try {
            String documentId = documentId(uri);
            File file = fileOf(documentId);
            if (uri.getLastPathSegment().equals("children")) {
                String prefix = documentId.endsWith(":") ? documentId : documentId + "/";
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    addRow(cursor, prefix + child.getName(), child);
                }
            } else if (file.exists()) {
                addRow(cursor, documentId, file);
            }
        } catch (FileNotFoundException ignored) {
            // an unknown root has no documents
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeTypeOf(fileOf(documentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update do nothing here and return null or 0, where the library's
        // DocumentsProvider throws UnsupportedOperationException.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
