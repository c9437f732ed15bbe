/*
 * Builds a WeChat share through the Umeng social SDK and posts it as soon as an object is
 * constructed. The link and bitmap constructors go through chooseShare, and firend selects a chat
 * or Moments. The third constructor always sends an invite card to a chat. Every path first
 * registers the WeChat handlers, then stores the content on the shared controller, then calls
 * performShare. When the post completes, any bitmap is recycled and the result is reported to the
 * listener.
 */
package me.tenyears.things.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.MessageFormat;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.beans.User;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.utils.ResourceUtil;

public class WeChatShare {
    private Context context;
    private String shareImageUrl;
    private boolean firend;
    /**
     * Set only by the bitmap constructor, and recycled when the post completes.
     */
    private Bitmap bitmap;
    private ShareMenuDialog.OnSharedListener onSharedListener;

    /**
     * The Umeng service for this descriptor: setShareMedia stores content on it, and postShare
     * sends that content.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    /**
     * Shares a link card built from the current user's details, to a chat when firend is true and
     * to Moments otherwise.
     */
    public WeChatShare(Context context, String shareImageUrl, boolean firend,
                       ShareMenuDialog.OnSharedListener onSharedListener) {
        this.context = context;
        this.shareImageUrl = shareImageUrl;
        this.firend = firend;
        this.onSharedListener = onSharedListener;
        chooseShare(true);
    }

    /**
     * Shares the bitmap itself as the image, with firend choosing the target as above.
     */
    public WeChatShare(Bitmap bitmap, Context context, boolean firend,
                       ShareMenuDialog.OnSharedListener onSharedListener) {
        this.bitmap = bitmap;
        this.context = context;
        this.firend = firend;
        this.onSharedListener = onSharedListener;
        chooseShare(false);
    }

    /**
     * Sends an invite card to a WeChat chat, with shareImageUrl as the link target.
     */
    public WeChatShare(String shareImageUrl, Context context) {
        this.shareImageUrl = shareImageUrl;
        this.context = context;
        shareCodeToFriend();
    }

    private void shareCodeToFriend() {
        addWXPlatform();
        WeiXinShareContent wechatContent = new WeiXinShareContent();
        wechatContent.setShareContent(creatShareCodeContent());
        wechatContent.setTitle(creatShareCodeTitle());
        wechatContent.setTargetUrl(shareImageUrl);
        wechatContent.setShareMedia(new UMImage(context, R.drawable.wx_share_icon));
        mController.setShareMedia(wechatContent);
        performShare(SHARE_MEDIA.WEIXIN);
    }

    /**
     * When allOrOne is true, a titled link card with the app icon is sent; when it is false, only
     * the bitmap is sent. The handlers are registered before either path builds its content.
     */
    private void chooseShare(boolean allOrOne) {
        addWXPlatform();
        if (firend) {
            shareFriend(allOrOne);
        } else {
            shareCircle(allOrOne);
        }
    }

    // 分享给好友
    private void shareFriend(boolean allOrOne) {
        // allOrOne true是分享webUrl false 直接分享 bitmap
        if (allOrOne) {
            WeiXinShareContent wechatContent = new WeiXinShareContent();
            wechatContent.setShareContent(creatAllContent());
            wechatContent.setTitle(creatAllContentTitle());
            wechatContent.setTargetUrl(shareImageUrl);
            wechatContent.setShareMedia(new UMImage(context, R.drawable.wx_share_icon));
            mController.setShareMedia(wechatContent);
            performShare(SHARE_MEDIA.WEIXIN);
        } else {
            UMImage mUMImgBitmap = new UMImage(context, bitmap);
            WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
            mController.setShareMedia(weixinContent);
            performShare(SHARE_MEDIA.WEIXIN);
        }
    }

    // 分享到朋友圈
    private void shareCircle(boolean allOrOne) {
        if (allOrOne) {
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(creatAllContent());
            circleMedia.setTitle(creatAllContent());
            circleMedia.setShareMedia(new UMImage(context, R.drawable.wx_share_icon));
            circleMedia.setTargetUrl(shareImageUrl);
            mController.setShareMedia(circleMedia);
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            UMImage mUMImgBitmap = new UMImage(context, bitmap);
            CircleShareContent weixinContent = new CircleShareContent(mUMImgBitmap);
            mController.setShareMedia(weixinContent);
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    }

    // 添加微信平台分享
    private void addWXPlatform() {
        // Registers two handlers with the same id and secret arguments, flags the second one for
        // Moments, then limits the controller to these two platforms.
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK(); // 添加微信平台

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK(); // 支持微信朋友圈
        // 设置微信平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    //执行分享事件
    private void performShare(SHARE_MEDIA platform) {
        // The post completes asynchronously, so the result reaches the listener later. onStart
        // does nothing.
        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {

                // The bitmap is recycled on every completion, whether the share succeeded or not,
                // so the caller must not draw it afterwards.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                // Only code 200 counts as success, and every other code reports false. Without a
                // listener, the result is dropped.
                if (eCode == 200 && onSharedListener != null) {
                    onSharedListener.onShareFinished(true);
                } else if (onSharedListener != null) {
                    onSharedListener.onShareFinished(false);
                }
            }
        });


    }

    private String creatShareCodeContent() {
        String content = ResourceUtil.getString(context, R.string.share_invite_code_content);
        User user = ThingsApplication.getInstance().getCurrentUser();
        // MessageFormat fills the resource's placeholders with the school name. getCurrentUser must
        // return a user here, or this throws.
        content = MessageFormat.format(content, user.getSchoolname());
        return content;
    }

    /**
     * Formats the title resource with the school name, in the same way the invite content is
     * formatted.
     */
    private String creatShareCodeTitle() {
        String content = ResourceUtil.getString(context, R.string.share_invite_code_title);
        User user = ThingsApplication.getInstance().getCurrentUser();
        content = MessageFormat.format(content, user.getSchoolname());
        return content;
    }

    /**
     * Fills four placeholders in order: the user's name, the school name, the days in school and
     * the project count. For a user with 3 projects, the last argument is 3. A current user must
     * exist.
     */
    private String creatAllContent() {
        String content = ResourceUtil.getString(context, R.string.wx_all_content);
        User user = ThingsApplication.getInstance().getCurrentUser();
        content = MessageFormat.format(content, user.getName(), user.getSchoolname(), user.getDaysInSchool(), user
                .getProjectSet().size());
        return content;
    }

    /**
     * Fills the school name and then the days in school into the title resource.
     */
    private String creatAllContentTitle() {
        String content = ResourceUtil.getString(context, R.string.wx_all_content_title);
        User user = ThingsApplication.getInstance().getCurrentUser();
        content = MessageFormat.format(content, user.getSchoolname(), user.getDaysInSchool());
        return content;
    }

}
