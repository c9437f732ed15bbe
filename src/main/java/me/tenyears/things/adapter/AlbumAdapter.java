/*
 * Feeds a GridView of square image thumbnails, each with a check box, and keeps one item checked
 * while a separate ImageView previews that item's file. Selection lives in the AlbumItem checked
 * flags plus checkedPosition. A check box listener moves the flag and reloads the preview through
 * switchPreview, then resetCheckedStatus copies the flags back onto every visible row. The
 * constructor previews the first item at once, and the GridView reference is taken from the parent
 * the first time getView inflates a row.
 */
package me.tenyears.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import me.tenyears.things.R;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;

public class AlbumAdapter extends BaseAdapter {

    private GridView gridView;

    /**
     * Index of the currently checked item; starts at 0, the item the constructor previews.
     */
    private int checkedPosition;

    private ImageView previewView;

    private List<AlbumItem> albumItemList;

    private class ViewHolder {
        private ImageView imageView;
        private CheckBox overlayView;

    }

    public AlbumAdapter(ImageView previewView, List<AlbumItem> albumItemList) {
        this.previewView = previewView;
        this.albumItemList = albumItemList;
        if (!albumItemList.isEmpty()) {
            this.switchPreview(albumItemList.get(0));
        }
    }

    @Override
    public int getCount() {
        return albumItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumItem item = albumItemList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            Activity activity = (Activity) parent.getContext();
            this.gridView = (GridView) parent;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, null);
            holder = new ViewHolder();
            int numColumns = this.gridView.getNumColumns();
            int itemContainerPadding = TenYearsUtil.dp2pxInt(activity, 1.5f);
            int screenWidth = TenYearsUtil.getScreenWidth(activity);
            // Splits the screen width into numColumns equal squares after taking out one 1.5dp gap
            // between each pair of columns; e.g. a 1080px screen, 3 columns and a 3px gap give
            // (1080 - 2*3) / 3 = 358px per side.
            int albumItemWidth = (screenWidth - (numColumns - 1) * itemContainerPadding) / numColumns;
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.overlayView = (CheckBox) convertView.findViewById(R.id.overlayView);
            convertView.setLayoutParams(new AbsListView.LayoutParams(albumItemWidth, albumItemWidth));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still carries the previous position's listener, so it is detached first;
        // otherwise setChecked would fire it and move the selection.
        holder.overlayView.setOnCheckedChangeListener(null);
        holder.overlayView.setChecked(item.isChecked());
        holder.overlayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking another box moves the single selection there. Unchecking the selected
                // box only resyncs the visible rows, which checks it again from its unchanged
                // flag, so the selection cannot be cleared by tapping it.
                if (isChecked && position != checkedPosition) {
                    albumItemList.get(checkedPosition).setChecked(false);
                    albumItemList.get(position).setChecked(true);
                    checkedPosition = position;
                    AlbumAdapter.this.switchPreview(item);
                    AlbumAdapter.this.resetCheckedStatus();
                } else if (!isChecked && position == checkedPosition) {
                    AlbumAdapter.this.resetCheckedStatus();
                }
            }
        });
        ResourceUtil.loadImage(holder.imageView, new File(item.getPath()), 0, 0, true);
        return convertView;
    }

    private void resetCheckedStatus() {
        // Walks the visible adapter positions; child indexes count from 0 at the first visible
        // position, so child n shows position start + n.
        int start = this.gridView.getFirstVisiblePosition();
        int end = this.gridView.getLastVisiblePosition();
        int itemIndex = 0;
        for (int index = start; index <= end; index++) {
            View itemView = this.gridView.getChildAt(itemIndex);
            Object tag = itemView.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                ((ViewHolder) tag).overlayView.setChecked(this.albumItemList.get(index).isChecked());
            }
            itemIndex++;
        }
    }
    
    private void switchPreview(AlbumItem item) {
        // The preview request is square and capped at 720 pixels per side.
        int size = Math.min(this.previewView.getWidth(), 720);
        ResourceUtil.loadImage(this.previewView, new File(item.getPath()), size, size, false, true);
    }
    
    /**
     * One selectable image: its file path and whether it is the checked item. The fixed
     * serialVersionUID keeps serialized instances readable while the fields stay the same.
     */
    public static class AlbumItem implements Serializable {

        private static final long serialVersionUID = 2976216004674308899L;

        private String path;
        
        private boolean checked;
        
        public AlbumItem(String path) {
            this.path = path;
        }
        
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

}
