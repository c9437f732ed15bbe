/*
 * Static helpers for reading resources, for converting colours between ARGB ints and "#" hex text,
 * for blending two colours, for loading images into an ImageView through Picasso and for drawing a
 * view into a bitmap.
 */
package me.tenyears.things.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ResourceUtil {


    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Returns null when resId is not positive or when the lookup throws; the error is logged
     * rather than passed on.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = null;

        if (resId > 0) {
            try {
                drawable = context.getResources().getDrawable(resId);
            } catch (Throwable throwable) {
                Log.e("ResourceUtil.getDrawable", throwable.getMessage(), throwable);
            }
        }

        return drawable;
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * The first "#" is removed and text shorter than eight digits gets "ff" in front as a fully
     * opaque alpha. Parsing goes through long because values such as "ffff0000" are too large for
     * int, and the cast then keeps the low 32 bits: "#FF0000" becomes "ffff0000", which is
     * 0xFFFF0000 or -65536.
     */
    public static int toIntColor(String color) {
        color = color.toLowerCase().replaceFirst("#","");
        return (int) Long.parseLong(color.length() < 8 ? "ff" + color: color , 16);
    }

    /**
     * Integer.toHexString gives unsigned hex without leading zeros, so the text is either cut from
     * the front (dropping alpha when alpha is false) or zero-padded. For example 0xFF00FF00 with
     * alpha false turns "ff00ff00" into "#00ff00", and 0xFF with alpha true becomes "#000000ff".
     */
    public static String toStringColor(int color, boolean alpha) {
        StringBuilder colorStr = new StringBuilder(Integer.toHexString(color));

        int realLength;
        int neededLength = alpha ? 8 : 6;

        if((realLength = colorStr.length()) > neededLength) {
            colorStr.replace(0, realLength - neededLength, "");
        } else {
            while(realLength < neededLength) {
                colorStr.insert(0, 0);
                realLength++;
            }
        }

        return "#" + colorStr.toString();
    }

    /**
     * Each channel is start + (end - start) * fraction, truncated toward zero, so fraction 0 gives
     * startARGB and 1 gives endARGB. Blending 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 per colour
     * channel, which is 0xFF7F7F7F. Fractions outside 0 to 1 give channel values outside 0 to 255,
     * and the final OR does not mask them.
     */
    public static int getGradientColor(float fraction, int startARGB, int endARGB) {
        int startA = (startARGB >> 24) & 0xff;
        int startR = (startARGB >> 16) & 0xff;
        int startG = (startARGB >> 8) & 0xff;
        int startB = startARGB & 0xff;
        int endA = (endARGB >> 24) & 0xff;
        int endR = (endARGB >> 16) & 0xff;
        int endG = (endARGB >> 8) & 0xff;
        int endB = endARGB & 0xff;
        int a =  ((int)((endA - startA) * fraction) + startA) << 24;
        int r =  (((int)((endR - startR) * fraction) + startR) << 16);
        int g =  (((int)((endG - startG) * fraction) + startG) << 8);
        int b = startB + (int) ((endB - startB) * fraction);
        return a | r | g | b;
    }

    /**
     * The image is always resized to exactly width by height, then either cropped to fill or
     * scaled to fit inside.
     */
    public static void loadImage(ImageView view, File file, int width, int height, boolean centerCrop, boolean noPlaceholder) {
        RequestCreator requestCreator = Picasso.with(view.getContext()).load(file);

        requestCreator = requestCreator.resize(width, height);

        if(centerCrop) {
            requestCreator = requestCreator.centerCrop();
        } else {
            requestCreator = requestCreator.centerInside();
        }

        if(noPlaceholder) {
            requestCreator = requestCreator.noPlaceholder();
        }

        requestCreator.into(view);
    }

    public static void loadImage(ImageView imageView, File imageFile, int errorResId, int placeholderResId, boolean resize) {
        loadImage(imageView, (Object) imageFile, errorResId, placeholderResId, resize);
    }

    public static void loadImage(ImageView imageView, String imageUrl, int errorResId, int placeholderResId, boolean resize) {
        loadImage(imageView, (Object) imageUrl, errorResId, placeholderResId, resize);
    }

    /**
     * Taking Object lets the File and String overloads share one path. Picasso rejects an empty
     * path, so empty text is turned into null, which starts no request and only shows the
     * placeholder if one is set.
     */
    private static void loadImage(ImageView imageView, Object imageUrl, int errorResId, int placeholderResId, boolean resize) {
        Picasso picasso = Picasso.with(imageView.getContext());

        RequestCreator requestCreator;

        if(imageUrl instanceof File) {
            requestCreator = picasso.load((File)imageUrl);
        } else if(imageUrl instanceof String) {
            String url = (String) imageUrl;
            requestCreator = picasso.load(url != null && url.isEmpty() ? null : url);
        } else {
            requestCreator = picasso.load((String)null);
        }

        if(errorResId > 0) {
            requestCreator = requestCreator.error(errorResId);
        }

        // The sign of placeholderResId selects the mode: positive sets that placeholder, negative
        // disables it, and zero leaves Picasso's default.
        if(placeholderResId > 0) {
            requestCreator = requestCreator.placeholder(placeholderResId);
        } else if(placeholderResId < 0) {
            requestCreator = requestCreator.noPlaceholder();
        }

        // fit() sizes the request to the ImageView's measured size, so loading waits until the
        // view has been laid out.
        if(resize) {
            requestCreator = requestCreator.fit().centerCrop();
        }

        requestCreator.into(imageView);
    }

    /**
     * RGB_565 has no alpha channel, so transparent areas are not kept. Failures are swallowed: if
     * bitmap creation throws, for example on a view with zero width or height, the result is null.
     */
    public static Bitmap createScreenCapture(View v){
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        } catch (Throwable throwable) {
        }

        return bitmap;

    }
}
