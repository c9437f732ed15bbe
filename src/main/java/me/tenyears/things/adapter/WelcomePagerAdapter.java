/*
 * Pages through a set of drawable images, with a supplied view as the last page whose
 * R.id.imageView gets the last image. Page views are never removed from the container. Instead,
 * instantiateItem either adds a view or brings it to the front, and the other pages share three
 * image views chosen by position. Images are decoded as RGB_565 to save memory, and recycle clears
 * them from the views.
 */
package me.tenyears.things.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import me.tenyears.things.R;

public class WelcomePagerAdapter extends PagerAdapter {
    private int[] resIds;
    private int count;
    private Context context;
    private ImageView[] imageViews;
    private ImageView lastImageView;
    private View lastView;
    private Bitmap bitmap;

    public WelcomePagerAdapter(int[] resIds, View lastView, Context context){
        this.resIds = resIds;
        this.context = context;
        this.lastView = lastView;
        lastImageView = (ImageView)lastView.findViewById(R.id.imageView);
        count = resIds.length;
        imageViews = new ImageView[3];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its view, as returned by instantiateItem.
        return (view == o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if(position == count - 1){
            lastImageView.setImageBitmap(readBitMap(context, resIds[position]));
            // A view that is already a child is brought forward instead of being added again,
            // because adding a view that already has a parent throws.
            if(containsView(container, lastView))
                lastView.bringToFront();
            else
                container.addView(lastView);
        }
        else{
            // three image views are reused in rotation for the other pages
            int page = position % 3;
            if(imageViews[page] == null){
                imageViews[page] = createImageView(container.getContext());
            }
            ImageView imageView = imageViews[page];
            view = imageView;
            try {
                imageView.setImageBitmap(readBitMap(context, resIds[position]));
            }
            catch (Throwable e){
                Log.e("WelcomePagerAdapter.instantiateItem", e.getMessage(), e);
            }
            if(containsView(container, view))
                imageView.bringToFront();
            else
                container.addView(view);
        }

        // Returns the same object that was placed in the container, which isViewFromObject
        // compares against.
        return position == count-1 ? lastView : view;
    }

    private ImageView createImageView(Context context){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private boolean containsView(ViewGroup vg, View view){
        boolean flag = false;
        for(int i = 0, n = vg.getChildCount(); i < n; ++i){
            View childView = vg.getChildAt(i);
            if(view == childView)
                flag = true;
        }
        return flag;
    }

    /**
     * Removes the drawables from every image view so the views no longer hold the decoded bitmaps.
     */
    public void recycle(){
        if(lastImageView != null)
            lastImageView.setImageDrawable(null);
        for(ImageView imageView : imageViews){
            if(imageView != null)
                imageView.setImageDrawable(null);
        }
    }

    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half of what ARGB_8888 uses.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            // Only close throws it; as when decoding fails, the page gets no bitmap.
            return null;
        }
    }
}
