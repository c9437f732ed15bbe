/*
 * Shows a bottom share menu for sending either a single image (shareOne) or a link to WeChat, to
 * one friend or to moments. The Dialog is a ShareAllDialog; with firstShallAll set, it uses its
 * own theme and slides menuView in on show and out on dismiss or cancel. A tap sets shareToFriend,
 * posts shareToWeChat to run later and dismisses the menu. The image path starts WeChatShare,
 * saves the image to the photo directory, uploads a copy and reports the resulting URL through
 * ShareImageAction. The link path requests a URL through ShareUrlAction and shares it when the
 * reply arrives. OnSharedListener hears onShareStarted before either path begins.
 */
package me.tenyears.things.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ShareImageAction;
import me.tenyears.things.actions.ShareUrlAction;
import me.tenyears.things.beans.HyperlinkShareResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.tasks.UploadImageTask;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.StorageUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.wxapi.WeChatShare;

public class ShareMenuDialog extends MenuDialog {

    public interface OnSharedListener {
        void onShareStarted();

        void onShareFinished(boolean result);
    }

    /**
     * Set in initChildren and null until the Dialog is built. The null checks in dismiss and
     * cancel depend on this.
     */
    private View menuView;

    /**
     * Must be set through setFirstShallAll before the Dialog is first built, because the theme is
     * read only in createDialog. It also turns on the slide animations.
     */
    private boolean firstShallAll;

    /**
     * Cleared on every tap and set to true only by the two friend controls.
     */
    private boolean shareToFriend;

    private boolean shareOne;

    private Activity activity;

    private int projectid;

    /**
     * Only the first constructor supplies the bitmap and projectid. The image path, the upload and
     * the non-animated cancel use the bitmap.
     */
    private Bitmap bitmap;

    private OnSharedListener onSharedListener;

    @SuppressLint("ValidFragment")
    public ShareMenuDialog(Activity activity, boolean shareOne, int projectid, Bitmap bitmap,
            OnSharedListener onSharedListener) {
        super(activity, R.layout.share_menu, false, null);
        this.activity = activity;
        this.setCallback(new ShareCallback());
        this.shareOne = shareOne;
        this.projectid = projectid;
        this.bitmap = bitmap;
        this.onSharedListener = onSharedListener;
    }

    @SuppressLint("ValidFragment")
    public ShareMenuDialog(Activity activity, boolean shareOne, OnSharedListener onSharedListener) {
        super(activity, R.layout.share_menu, false, null);
        this.activity = activity;
        this.setCallback(new ShareCallback());
        this.shareOne = shareOne;
        this.onSharedListener = onSharedListener;
    }

    public ShareMenuDialog() {
    }

    private void shareToWeChat() {
        if (onSharedListener != null) {
            onSharedListener.onShareStarted();
        }
        if (shareOne) {
            // The WeChat share, the save to the photo directory and the upload start in this
            // order. The upload gets a copy, because WeChat recycles the bitmap when it answers.
            new WeChatShare(bitmap, activity, shareToFriend, onSharedListener);
            StorageUtil.writeBitmapToPhotoDir(activity, bitmap);
            uploadImage();
        } else {
            shareUrl();
        }
    }

    /**
     * Plays out_topbottom on menuView over 200 ms. The window stays open until the listener's
     * onAnimationEnd acts.
     */
    private void cancelWithAnimation(Animation.AnimationListener animationListener) {
        Animation out = AnimationUtils.loadAnimation(activity, R.anim.out_topbottom);
        out.setDuration(200);
        out.setAnimationListener(animationListener);
        menuView.startAnimation(out);
    }

    private class ShareCallback implements DialogCallback, View.OnClickListener {

        /**
         * setCompoundDrawables uses the drawable's own bounds, so they are set here to a 22 dp
         * square.
         */
        private void setLeftDrawable(Button button, int drawableId) {
            Drawable drawable = ResourceUtil.getDrawable(activity, drawableId);
            int size = TenYearsUtil.dp2pxInt(activity, 22);
            drawable.setBounds(0, 0, size, size);
            button.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void initChildren(DialogFragment df, Dialog dialog) {
            Button btnFriend = (Button) dialog.findViewById(R.id.btnFriend);
            Button btnFriends = (Button) dialog.findViewById(R.id.btnFriends);
            menuView = dialog.findViewById(R.id.menuView);
            ViewGroup shareToFriendsView = (ViewGroup) dialog.findViewById(R.id.shareToFriends);
            TextView txtScore = (TextView) dialog.findViewById(R.id.txtScore);
            setLeftDrawable(btnFriend, R.drawable.share_wx);
            setLeftDrawable(btnFriends, R.drawable.share_pyq);
            btnFriend.setOnClickListener(this);
            btnFriends.setOnClickListener(this);
            dialog.findViewById(R.id.shareToFriend).setOnClickListener(this);
            shareToFriendsView.setOnClickListener(this);

            // For a single image the score line is hidden and the bottom margin removed. Otherwise
            // the current user's credit is inserted into share_all_format with MessageFormat and
            // rendered as HTML.
            if (shareOne) {
                txtScore.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) shareToFriendsView.getLayoutParams()).bottomMargin = 0;
            } else {
                String format = ResourceUtil.getString(activity, R.string.share_all_format);
                txtScore.setText(Html.fromHtml(MessageFormat.format(format, ThingsApplication.getInstance()
                        .getCurrentUser().getCredit())));
            }
        }

        @Override
        public void afterCreated(DialogFragment df, Dialog dialog) {
            // afterCreated runs on every onCreateDialog, so the slide-in plays on each show, not
            // only when the Dialog is first built.
            if (firstShallAll) {
                Animation in = AnimationUtils.loadAnimation(activity, R.anim.in_bottomtop);
                in.setDuration(200);

                // The slide-out of the last dismiss left it hidden.
                menuView.setVisibility(View.VISIBLE);
                menuView.startAnimation(in);
            }
        }

        @Override
        public void onClick(View v) {
            // The friend buttons set shareToFriend and fall through to the shared path. The
            // moments buttons reach that path with the flag cleared. Other views only close the
            // menu.
            shareToFriend = false;
            switch (v.getId()) {
            case R.id.shareToFriend:
            case R.id.btnFriend:
                shareToFriend = true;
            case R.id.shareToFriends:
            case R.id.btnFriends:
                // Posting puts shareToWeChat on a later pass of the UI message queue, after the
                // dismiss below has started. shareToFriend is read when it runs.
                menuView.post(new Runnable() {

                    @Override
                    public void run() {
                        shareToWeChat();
                    }
                });
                break;
            }
            // Every tap closes the menu, including the share controls.
            dismiss();
        }
    }

    @Override
    protected int getThemeResId() {
        // Read only by createDialog, so a change after the first build does not change the theme.
        return firstShallAll ? R.style.ShareAllMenuDialog : super.getThemeResId();
    }

    @Override
    protected Dialog createDialog() {
        // A ShareAllDialog is used even when firstShallAll is false. In that case its cancel only
        // recycles the bitmap and cancels.
        return new ShareAllDialog(activity, getThemeResId());
    }

    @Override
    public void dismiss() {
        // In animated mode the fragment waits for the 200 ms slide-out to end, then hides menuView
        // and runs the base dismiss, which swallows exceptions.
        if (firstShallAll && (menuView != null)) {
            cancelWithAnimation(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuView.setVisibility(View.INVISIBLE);
                    ShareMenuDialog.super.dismiss();
                }
            });
        } else {
            super.dismiss();
        }
    }

    public boolean isFirstShallAll() {
        return firstShallAll;
    }

    public void setFirstShallAll(boolean firstShallAll) {
        this.firstShallAll = firstShallAll;
    }

    private class ShareAllDialog extends Dialog {

        public ShareAllDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void cancel() {
            // A cancel by the back key or an outside touch in animated mode waits for the
            // slide-out before cancelling the window. This path does not recycle the bitmap.
            if (firstShallAll && (menuView != null)) {
                cancelWithAnimation(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ShareAllDialog.super.cancel();
                    }
                });
            } else {
                if (bitmap != null) {
                    // Recycling frees the bitmap's pixels, so the same Bitmap cannot be drawn or
                    // copied after a non-animated cancel.
                    bitmap.recycle();
                }
                super.cancel();
            }
        }
    }

    private void uploadImage() {
        UploadImageTask uploadTask = new UploadImageTask(new UploadImageTask.OnUploadFinishedListener() {
            @Override
            public void onUploadFinished(String urlStr, boolean cancel) {
                // 上传完成之后通知服务器
                // A failed or cancelled upload gives a null path, and nothing is reported.
                if (urlStr == null) {
                    return;
                }
                String url = "http://images.example" + urlStr;
                // The uploaded path is appended to a fixed host prefix before it is reported.
                shareImage(url);
            }
        });
        // An immutable copy with the same config is uploaded. It must be taken while the bitmap
        // has not yet been recycled.
        uploadTask.execute(bitmap.copy(bitmap.getConfig(), false));
    }

    /**
     * 分享Url
     */
    private void shareUrl() {
        AbstractAction.OnSuccessListener<HyperlinkShareResult> listener = new AbstractAction.OnSuccessListener<HyperlinkShareResult>() {
            @Override
            public void onSuccess(AbstractAction<HyperlinkShareResult> action, BaseResponse<HyperlinkShareResult> response) {
                // The URL from the reply is what gets shared. shareToFriend is read when the reply
                // arrives, not when the tap happened.
                new WeChatShare(activity, response.getData().getUrl(), shareToFriend, onSharedListener);
            }
        };
        ShareUrlAction action = new ShareUrlAction(activity, listener, null);
        StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(activity, request);
    }

    /**
     * 分享图片
     */
    private void shareImage(String url) {
        ShareImageAction action = new ShareImageAction(activity, null, null);
        // Errors from reporting the shared image are not shown to the user.
        action.setShowErrorInfo(false);
        StringRequest request = action.execute(projectid, ThingsApplication.getInstance().getCurrentUser().getUserid(), url);
        TenYearsUtil.addRequest(activity, request);
    }
}
