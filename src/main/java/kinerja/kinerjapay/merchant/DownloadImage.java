/*
 * Loads a bitmap off the main thread from the URL in the first argument and sets it on the given
 * ImageView. If that throws, the second argument picks a placeholder: "product" from base.webURL
 * or "ads" from base.mobileURL. Any other value, a failed placeholder load or data that does not
 * decode leaves null, which clears the image.
 */
package kinerja.kinerjapay.merchant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    Base base = new Base();

    public DownloadImage(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        Log.d("image url",urls[0]);
        try {
            InputStream in = new java.net.URL(urls[0]).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            InputStream in;
            try {
                // With only one argument, reading urls[1] throws inside this try, and the result
                // is also null.
                if (urls[1].contentEquals("product")) {
                    in = new java.net.URL(base.webURL + "images/template/bg-product-no-img.jpg").openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else if (urls[1].contentEquals("ads")) {
                    in = new java.net.URL(base.mobileURL + "images/ads/ads-slot.png").openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }catch(Exception e2){
                bitmap = null;
            }
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
        bmImage.destroyDrawingCache();
    }
}
