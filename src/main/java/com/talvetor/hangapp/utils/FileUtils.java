/*
 * Converts image files or a Bitmap into named PNG byte arrays and reports the result through a
 * callback. Files are converted on a new background thread, and the converter is called on that
 * worker thread; a Bitmap is converted on the caller's thread, so its bytes exist on return. A
 * file that is not a readable image is not reported alone, and is null in its place in a list.
 */
package com.talvetor.hangapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public interface FileByteConverter {
        void onConverted(BytesFile file);
    }

    public interface FilesByteConverter {
        void onConverted(List<BytesFile> file);
    }

    public static void fileToBytes(final File file, final FileByteConverter fileByteConverter) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                BytesFile bytesFile = convertFileToBytesFile(file);
                if (bytesFile != null) {
                    fileByteConverter.onConverted(bytesFile);
                }
            }
        };
        thread.start();
    }

    public static void filesToBytes(final List<File> files, final FilesByteConverter filesByteConverter) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                List<BytesFile> bytesFiles = new ArrayList<>();

                // Files are converted one at a time in list order, so results line up index for
                // index with the input. An empty list gives an empty result.
                for (int i = 0; i < files.size(); i++) {
                    bytesFiles.add(convertFileToBytesFile(files.get(i)));
                }
                filesByteConverter.onConverted(bytesFiles);
            }
        };
        thread.start();
    }


    /**
     * Decodes the file to a Bitmap and re-encodes it as PNG, keeping the file's original name and
     * extension; null when the file is not a readable image.
     */
    private static BytesFile convertFileToBytesFile(File file) {

        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bmp == null) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] byte_arr = stream.toByteArray();

        return new BytesFile(file.getName(), byte_arr);
    }

    public static void bitmapToBytes(final Bitmap bitmap, final FileByteConverter fileByteConverter) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                // The name is the current time in milliseconds followed by .jpg.
                fileByteConverter.onConverted(new BytesFile(System.currentTimeMillis() + ".jpg", stream.toByteArray()));
            }
        };
        thread.run();
    }

    /**
     * Pairs a file name with its bytes. The constructor is package-private, so only classes in
     * this package can create one.
     */
    public static class BytesFile {

        public String name;

        public byte[] bytes;

        BytesFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

}
