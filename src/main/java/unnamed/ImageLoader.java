package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    /** Shows the placeholder at once, then the image once it is loaded off the UI thread. */
    public static void displayImage(Context context, final ImageView view, final String url, int placeholder) {
        view.setImageResource(placeholder);
        view.setTag(url);
        if (StringUtils.isEmpty(url)) return;
        ThreadPools.getInstance().getLoadExecutor().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // the view may show another item by now
                view.post(() -> {
                    if (bitmap != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
