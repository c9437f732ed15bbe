/*
 * Shows a grid of album photos whose first tile is a camera button, with at most one photo checked
 * at a time, and loads the checked photo into a separate preview image. Position 0 always gets the
 * camera layout and every later position gets a photo tile with a checkbox, so the two layouts are
 * recycled separately. Checking a tile moves checkedPosition and selectItem, reloads the preview
 * and redraws only the visible checkboxes from the items' checked flags. The grid captured in
 * getView is what resetCheckedStatus walks, so it relies on getView having run first.
 */
package me.tenyears.things.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RecordAlbumAdapter extends BaseAdapter {

    /**
     * Receives the checked photo, scaled to at most 720px square by switchPreview.
     */
    private ImageView previewView;
    final int CAMERA_ITEM = 0;
    final int GRID_ITEM = 1;
    private OnCameraItemClickListen onCameraItemClickListen;
    private List<AlbumItem> albumItemList;
    /**
     * Adapter position of the currently checked photo; it starts at 1, the first photo after the
     * camera tile.
     */
    private int checkedPosition;
    /**
     * Set from the parent passed to getView and later used to find the visible rows.
     */
    private GridView gridView;
    private AlbumItem selectItem;

    public RecordAlbumAdapter(ImageView previewView, List<AlbumItem> albumItemList) {
        super();
        this.previewView = previewView;
        this.albumItemList = albumItemList;
        // Index 0 is taken to be the camera placeholder, so a preview is loaded only when at least
        // one real photo follows it.
        if (albumItemList.size() > 1) {
            selectItem = albumItemList.get(1);
            switchPreview(selectItem);
        }
        checkedPosition = 1;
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

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAMERA_ITEM : GRID_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumItem item = albumItemList.get(position);
        ViewHolder holder = null;
        CameraViewHolder cameraViewHolder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            // The parent's context must be an Activity and the parent must be a GridView, or these
            // casts throw.
            Activity activity = (Activity) (parent.getContext());
            gridView = ((GridView) parent);
            int divideNum = gridView.getNumColumns();
            // With a 1080px screen, 3 columns and a spacing of 4px, the width is (1080 - 2*4) / 3
            // = 357 after integer division, and tiles are made square.
            int horizontalSpaceing = TenYearsUtil.dp2pxInt(activity, 1.5f);
            // 计算每列gridItem的宽高
            int itemWidth = (TenYearsUtil.getScreenWidth(activity) - (divideNum - 1) * horizontalSpaceing) / divideNum;
            switch (type) {
                case CAMERA_ITEM:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_camera_album_item, null);
                    cameraViewHolder = new CameraViewHolder();
                    cameraViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    convertView.setLayoutParams(new GridView.LayoutParams(itemWidth, itemWidth));
                    convertView.setTag(cameraViewHolder);
                    break;
                case GRID_ITEM:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, null);
                    holder = new ViewHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    holder.overlayView = (CheckBox) convertView.findViewById(R.id.overlayView);
                    convertView.setLayoutParams(new GridView.LayoutParams(itemWidth, itemWidth));
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case CAMERA_ITEM:
                    cameraViewHolder = (CameraViewHolder) convertView.getTag();
                    break;
                case GRID_ITEM:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case CAMERA_ITEM:
                cameraViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnCameraItemClickListen must have been called before the camera tile
                        // is tapped, since the field is used without a null check.
                        onCameraItemClickListen.onCameraItemClick();
                    }
                });
                break;
            case GRID_ITEM:
                // The old listener is removed first so that setChecked on a recycled view does not
                // fire a listener bound to the position it showed before.
                holder.overlayView.setOnCheckedChangeListener(null);
                holder.overlayView.setChecked(item.isChecked());
                holder.overlayView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // checkedPosition is updated before resetCheckedStatus runs, so the
                        // listener calls that the reset triggers on other visible tiles fall into
                        // neither branch and do nothing.
                        if (isChecked && position != checkedPosition) {
                            albumItemList.get(checkedPosition).setChecked(false);
                            albumItemList.get(position).setChecked(true);
                            checkedPosition = position;
                            selectItem = item;
                            switchPreview(item);
                            resetCheckedStatus();

                        } else if (!isChecked && position == checkedPosition) {
                            resetCheckedStatus();
                        }
                    }
                });


                ResourceUtil.loadImage(holder.imageView, new File(item.getPath()), 0, 0, true);
                break;
        }
        return convertView;
    }

    /**
     * 不用notifyDataSetChanged 复杂度O（n）改成 nSize（可视列表数目）
     */
    private void resetCheckedStatus() {
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int lastVisiblePosition = gridView.getLastVisiblePosition();
        for (int i = firstVisiblePosition, j = 0; i <= lastVisiblePosition; i++, j++) {
            View view = gridView.getChildAt(j);
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                holder.overlayView.setChecked(albumItemList.get(i).isChecked());
            }
        }
    }

    private void switchPreview(AlbumItem item) {
        // Loads at min(preview width, 720), for example 720 for a 1080px-wide preview; the width
        // is 0 if the view has not been laid out yet.
        int prewviewSize = Math.min(previewView.getWidth(), 720);
        ResourceUtil.loadImage(previewView, new File(item.getPath()), prewviewSize, prewviewSize, false, true);

    }

    private class ViewHolder {
        private ImageView imageView;
        private CheckBox overlayView;
    }

    private class CameraViewHolder {
        private ImageView imageView;
    }

    /**
     * This reloads the preview for the current selection, which is null when the list held no
     * photos; then the preview is left as it is.
     */
    public void showSelectItem() {
        if (selectItem != null) {
            switchPreview(selectItem);
        }
    }

    public void setOnCameraItemClickListen(OnCameraItemClickListen onCameraItemClickListen) {
        this.onCameraItemClickListen = onCameraItemClickListen;
    }

    public interface OnCameraItemClickListen {
        void onCameraItemClick();
    }

    /**
     * Serializable pair of a file path and a checked flag, which starts out false.
     */
    public static class AlbumItem implements Serializable {
        private static final long serialVersionUID = -7559629929400694531L;
        private String path;
        private boolean checked;

        public AlbumItem(String path) {
            super();
            this.path = path;
        }

        public AlbumItem() {
            super();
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
