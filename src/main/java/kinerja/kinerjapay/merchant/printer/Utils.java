package kinerja.kinerjapay.merchant.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {
    /**
     * The bitmap as an ESC/POS raster image, GS v 0 in normal mode: a row is (width + 7) / 8
     * bytes, the leftmost pixel in the highest bit. A pixel prints black when it is mostly opaque
     * and its luminance is below half.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1d;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) bytesPerRow;
        command[5] = (byte) (bytesPerRow >> 8);
        command[6] = (byte) height;
        command[7] = (byte) (height >> 8);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && luminance < 128) {
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
