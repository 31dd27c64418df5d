// Stand-in for ffmpeg-kit's FFmpegKitConfig: the machine's ffmpeg reads files, not content Uris,
// so the content is copied to a cache file whose path is handed back.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegKitConfig {

    public static String getSafParameterForRead(Context context, Uri uri) {
        File copy = new File(context.getCacheDir(), "saf_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        } catch (Exception e) {
            throw new IllegalArgumentException("can't read " + uri, e);
        }
        return copy.getAbsolutePath();
    }
}
