/*
 * Fetches an image from a URL on the load executor and shows it in an ImageView, with a
 * placeholder displayed meanwhile.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    public static void displayImage(Context context, final ImageView view, final String url, int placeholder) {
        view.setImageResource(placeholder);
        // The tag records the URL this view last asked for. If a recycled view has since been
        // given another URL, the older result is ignored, because the posted check compares the
        // tag before setting the bitmap.
        view.setTag(url);
        if (StringUtils.isEmpty(url)) return;
        ThreadPools.getInstance().getLoadExecutor().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> {
                    if (bitmap != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
