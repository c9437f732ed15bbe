/*
 * Checks for mounted external storage and how much space it has free, creates missing directory
 * chains, and saves a bitmap to the system image store. A saved image is resolved to its file path
 * and then handed to a media scan. The mount state is cached in a static field after the first
 * check.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * Cached on the first hasSDCard call and never refreshed, so later mounts or unmounts are not
     * seen.
     */
    private static Boolean hasSDCard;

    public static boolean hasSDCard() {
        if(hasSDCard == null) {
            hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        return hasSDCard;
    }

    /**
     * Returns free bytes as block size times available blocks, for example 4096 * 1000 =
     * 4,096,000, or 0 when no card is mounted.
     */
    @SuppressWarnings("deprecation")
    public static long getSDCardAvailaleSize() {
        long availaleSize = 0;
        if (hasSDCard()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            try {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } catch (Throwable throwable) {
                // the long variants are missing on older platforms
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            availaleSize = blockSize * availableBlocks;
        }

        return availaleSize;
    }

    /**
     * Collects the file, if missing, plus each missing ancestor up to the first one that exists,
     * outermost first. Creating them in that order means each parent exists before its child: for
     * /a/b/c with only /a present, it makes b and then c. The mkdir results are not checked.
     */
    public static void mkdirs(File file) {

        List<File> files = new ArrayList<>();

        if(!file.exists()) {
            files.add(file);
        }

        File parent;
        while((parent = file.getParentFile()) != null && !parent.exists()) {
            files.add(0, parent);
            file = parent;
        }

        for (File dir : files) {
            dir.mkdir();
        }
    }

    /**
     * insertImage returns a content URI string, which is turned into a file path so the scanner
     * can index that file. Any exception along the way is logged and the method returns without
     * rethrowing.
     */
    public static void writeBitmapToPhotoDir(Context context, Bitmap bitmap) {
        try {
                String path = MediaStore.Images.Media.insertImage(
                        context.getContentResolver(),
                        bitmap,
                        null, null);
                Uri uri = Uri.parse(path);
                path = uriToPath(context, uri);

                if(path != null) {
                    new PhotoScanner(context, path);
                }
        } catch (Exception ex) {
            Log.e("writeBitmapToPhotoDir", ex.getMessage(), ex);
        }
    }

    /**
     * Reads the DATA column, a file path, only when the query returns exactly one row. Query
     * errors are swallowed and give null, and the cursor is closed in every case.
     */
    private static String uriToPath(Context context, Uri uri) {
        String path = null;
        if (uri != null) {

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {

                try {

                    if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }

                } catch (Exception ex) {

                } finally {
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Constructing one starts the whole scan. connect() leads to onMediaScannerConnected, which
     * scans the path as image/jpeg, and onScanCompleted then disconnects.
     */
    private final static class PhotoScanner {
        private String path;
        private MediaScannerConnection photoScannerConnection;

        private PhotoScanner(Context context, String path) {
            this.path = path;
            photoScannerConnection = new MediaScannerConnection(
                context,
                new PhotoScannerConnectionClient());
            photoScannerConnection.connect();
        }

        private class PhotoScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
            @Override
            public void onMediaScannerConnected() {
                try {
                    photoScannerConnection.scanFile(path, "image/jpeg");
                } catch (Throwable ex) {

                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                photoScannerConnection.disconnect();
            }
        }
    }
}
