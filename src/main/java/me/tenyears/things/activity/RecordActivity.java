/*
 * Shows one project's record entry, fetched from the server, and lets the user either add text and
 * a photo to it or, once it is shared, share a screenshot of it. onCreate reads the project id and
 * a direction flag from the intent, finds the views, then getRecordDyDetail requests the entry;
 * its success callback fills the dynamic field and switches the layout between record and share
 * mode through chooseShowView and the tag on the top-right button. That button either saves
 * through updateThingDtail, which may first upload a photo through uploadImageAndUpdateThing, or
 * shares a bitmap drawn from the scroll view. The unsaved input is held in contentText, fed by the
 * text watcher, and descBitmap, fed by onActivityResult, while dynamic stays null until the first
 * fetch succeeds.
 */
package me.tenyears.things.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.text.MessageFormat;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.RecordDynamicDetailAction;
import me.tenyears.things.actions.UpdateThingAction;
import me.tenyears.things.beans.Dynamic;
import me.tenyears.things.beans.Result;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.ShareMenuDialog;
import me.tenyears.things.tasks.UploadImageTask;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.GlassView;
import me.tenyears.things.views.QuoteTextView;
import me.tenyears.things.views.RoundImageView;

/**
 * 记录事件大头
 *
 */
public class RecordActivity extends BaseThingsActivity implements TextWatcher,
        ShareMenuDialog.OnSharedListener {

    /**
     * Tag value stored on btnTopRightTv for an entry that is not yet shared; makeRecordModeType
     * also returns it when there is neither text nor image.
     */
    public static final int RECORD_MODE = 0;

    /**
     * Tag value stored on btnTopRightTv once the entry's status is anything other than "0".
     */
    public static final int SHARE_MODE = 1;

    private String projectId;

    private User user;

    private GlassView glassView;

    private ImageButton btnBack;

    private ScrollView dataScrollView;

    private TextView txtThingName;//第一条事件名

    private Dynamic dynamic;//事件详细返回的

    private RoundImageView descPicIv;//大头图片

    private Bitmap descBitmap;

    private EditText recordEditT;

    private View recordLine;

    private ImageButton photoImageBtn;

    private View shareTopLine;

    private QuoteTextView shareRecordTv;

    private TextView shareTitleTV;

    private TextView shareUserNameTV;

    private View shareTitleLine;

    private TextView bottomTipTv;

    private TextView btnTopRightTv;

    private String contentText;

    boolean isFromThingsFragment;

    private String upYunImageUrl;

    private Html.ImageGetter imageGetter;//第一条事件名前的图标

    private View contentView;

    /**
     * Content kinds compared between the server entry and the local input. They start at 2, so
     * they never equal RECORD_MODE (0), the "nothing yet" result.
     */
    public static final int RECORD_JUST_HAVE_TEXT = 0x0002;

    public static final int RECORD_JUST_HAVE_PIC = 0x0003;

    public static final int RECORD_HAVE_ALL = 0x0004;

    /**
     * Content kind of the server entry as last loaded in record mode. The top-right button saves
     * only when the local input gives a different kind.
     */
    public int now_record_have_type;

    /**
     * The flag picks opposite slide animations here and in finish, so leaving the screen reverses
     * the direction it came in from.
     */
    public static void startActivity(Activity currentActivity, String projectid,
            boolean isFromTihingsFragment) {
        Intent intent = new Intent(currentActivity, RecordActivity.class);
        intent.putExtra("projectid", projectid);
        intent.putExtra("isFromThingsFragment", isFromTihingsFragment);
        currentActivity.startActivity(intent);
        if (isFromTihingsFragment) {
            currentActivity.overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
        } else {
            currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        projectId = getIntent().getStringExtra("projectid");
        isFromThingsFragment = getIntent().getBooleanExtra("isFromThingsFragment", false);
        user = ThingsApplication.getInstance().getCurrentUser();
        // Returns the same done icon whatever source the HTML names, sized to 20 by 21.25 dp, for
        // the icon placed before the project name.
        imageGetter = new Html.ImageGetter() {//第一条事件名前的图标
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = ResourceUtil.getDrawable(RecordActivity.this,
                        R.drawable.account_icon_done);
                drawable.setBounds(0, 0, TenYearsUtil.dp2pxInt(RecordActivity.this, 20),
                        TenYearsUtil.dp2pxInt(RecordActivity.this, 21.25f));
                return drawable;
            }
        };
        initView();
        getRecordDyDetail();
        // Kept so finish can get a window token and hide the soft keyboard.
        contentView = TenYearsUtil.getContentView(this);
    }

    private void initView() {
        glassView = (GlassView) findViewById(R.id.glassView);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataScrollView = (ScrollView) findViewById(R.id.dataScrollView);
        txtThingName = (TextView) findViewById(R.id.txtThingName);
        bottomTipTv = (TextView) findViewById(R.id.bottomTipTv);
        btnTopRightTv = (TextView) findViewById(R.id.btnTopRightTv);
        btnTopRightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so that a double tap does not start two saves
                // or two share dialogs.
                if (!TenYearsUtil.isFastClick()) {
                    // With no typed text and no new photo there is nothing to save: share mode
                    // still shares, and record mode only shows a tip toast. The tag read below is
                    // set only by the fetch callback.
                    if (TextUtils.isEmpty(contentText) && descBitmap == null) {//拍张照片，分享
                        if (SHARE_MODE == (Integer) btnTopRightTv.getTag()) {
                            Bitmap bit = getBitmapByView(dataScrollView, RecordActivity.this);
                            new ShareMenuDialog(RecordActivity.this, true,
                                    Integer.parseInt(dynamic.getProjectid()), bit,
                                    RecordActivity.this).show();
                        } else {
                            ToastUtil.showTopToast(RecordActivity.this, R.string.record_tip);
                        }
                    } else {
                        if ((Integer) btnTopRightTv.getTag() == RECORD_MODE) {//记录
                            // A save happens only if the input changes the kind of content.
                            // Example: the server entry has text only (RECORD_JUST_HAVE_TEXT), the
                            // text field is locked, and the user picks a photo, so the local kind
                            // is RECORD_JUST_HAVE_PIC and updateThingDtail runs.
                            if (now_record_have_type != makeRecordModeType())
                                updateThingDtail();
                        } else {//分享
                            Bitmap bit = getBitmapByView(dataScrollView, RecordActivity.this);
                            new ShareMenuDialog(RecordActivity.this, true,
                                    Integer.parseInt(dynamic.getProjectid()), bit,
                                    RecordActivity.this).show();
                        }
                    }
                }
            }
        });
        descPicIv = (RoundImageView) findViewById(R.id.descPicIv);
        descPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "0" is the not-yet-shared state. Tapping the image then acts as the photo
                // button; the fetch callback also makes the image unclickable whenever the entry
                // already has an image.
                if ("0".equals(dynamic.getStatus())) {//未分享的，并且没有图才能拍照
                    photoImageBtn.performClick();
                }
            }
        });

        recordEditT = (EditText) findViewById(R.id.recordEditT);
        recordEditT.addTextChangedListener(this);
        recordLine = findViewById(R.id.recordLine);
        photoImageBtn = (ImageButton) findViewById(R.id.photoImageBtn);
        photoImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen photo comes back through onActivityResult, which acts only on request
                // code 2.
                RecordAlbumActivity.startActivity(RecordActivity.this);
            }
        });
        shareTopLine = findViewById(R.id.shareTopLine);
        shareTitleTV = (TextView) findViewById(R.id.shareTitleTV);
        shareUserNameTV = (TextView) findViewById(R.id.shareUserNameTV);
        shareTitleLine = findViewById(R.id.shareTitleLine);
        shareRecordTv = (QuoteTextView) findViewById(R.id.shareRecordTv);
        shareRecordTv.setQuotes(R.drawable.icon_yinhao_zuo, R.drawable.icon_yinhao_you);
        shareRecordTv.setTextColor(ResourceUtil.getColor(RecordActivity.this, R.color.black));
        shareRecordTv.setDrawableSize(15, 11);
        // Radius 0 gives the large picture square corners.
        descPicIv.setRadius(0);
    }

    /**
     * 根据状态显示控件
     */
    private void chooseShowView(boolean isShareMode) {
        if (isShareMode) {
            recordEditT.setVisibility(View.GONE);
            recordLine.setVisibility(View.GONE);
            shareTitleTV.setVisibility(View.VISIBLE);
            shareUserNameTV.setVisibility(View.VISIBLE);
            shareTitleLine.setVisibility(View.VISIBLE);
            shareRecordTv.setVisibility(View.VISIBLE);
            // Share mode shows the saved text inside quote marks and fills the title lines from
            // the current user rather than from the entry.
            shareRecordTv.setText(dynamic.getContent());
            shareUserNameTV.setText(Html.fromHtml(MessageFormat.format(
                    ResourceUtil.getString(RecordActivity.this, R.string.record_user_name),
                    user.getName())));
            String thingCountFormat = ResourceUtil.getString(RecordActivity.this,
                    R.string.record_detail_title);
            // The record_detail_title placeholders receive the school name, the days in school and
            // the number of projects in the user's project set, and the result is rendered as
            // HTML.
            String thingCount = MessageFormat.format(thingCountFormat, user.getSchoolname(),
                    user.getDaysInSchool(), user.getProjectSet().size());
            shareTitleTV.setText(Html.fromHtml(thingCount));
            bottomTipTv.setText(ResourceUtil.getString(RecordActivity.this,
                    R.string.record_bottom_share_tip));
            shareTopLine.setVisibility(View.VISIBLE);
        } else {
            shareTopLine.setVisibility(View.GONE);
            recordEditT.setVisibility(View.VISIBLE);
            recordLine.setVisibility(View.VISIBLE);
            shareTitleTV.setVisibility(View.GONE);
            shareUserNameTV.setVisibility(View.GONE);
            shareTitleLine.setVisibility(View.GONE);
            shareRecordTv.setVisibility(View.GONE);
            // In record mode, existing server text is shown and locked, so it cannot be edited
            // again. afterTextChanged then ignores the field.
            if (!TextUtils.isEmpty(dynamic.getContent())) {
                recordEditT.setEnabled(false);
                recordEditT.setText(dynamic.getContent());
            } else {
                recordEditT.setEnabled(true);
            }
            bottomTipTv.setText(ResourceUtil.getString(RecordActivity.this,
                    R.string.record_bottom_tip));
        }
    }

    /**
     * 设置scrollview高度
     */
    private void setScrollviewHeight() {
        // Scroll view height is the screen height minus 130 dp. Example: a 1920 px screen at
        // density 3 gives 1920 - 390 = 1530 px.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        height = height - TenYearsUtil.dp2pxInt(this, 130);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataScrollView
                .getLayoutParams();
        params.height = height;
    }

    /**
     * 设置大图的高度
     */
    private void setImageViewHeight() {
        // The picture is made square: its height is set to the screen width minus 30 dp. Example:
        // 1080 px at density 3 gives 1080 - 90 = 990 px.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        width = width - TenYearsUtil.dp2pxInt(this, 30);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descPicIv.getLayoutParams();
        params.height = width;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity closes, using the content view saved in
        // onCreate.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        super.finish();
        // Mirrors the animations chosen in startActivity so the exit slides back the way the
        // screen came in.
        if (isFromThingsFragment) {
            overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
        } else {
            overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Input is captured only while the server entry has no text. Once it has text, the field
        // is locked and contentText keeps its last value.
        if (TextUtils.isEmpty(dynamic.getContent())) {
            contentText = s.toString();
        }

    }

    /**
     * Fetches the entry for projectId and the current user. It runs from onCreate and again after
     * each successful save, so the whole view is rebuilt from fresh server data.
     */
    private void getRecordDyDetail() {
        RecordDynamicDetailAction action = new RecordDynamicDetailAction(this,
                new AbstractAction.OnSuccessListener<Dynamic>() {
                    @Override
                    public void onSuccess(AbstractAction<Dynamic> action,
                            BaseResponse<Dynamic> result) {
                        dynamic = result.getData();

                        // The drawable id and the project name fill the dynamic_things_name
                        // format, and the HTML is rendered with imageGetter. That getter returns
                        // the done icon whatever image source the string names.
                        String fomatStr = MessageFormat.format(
                                ResourceUtil.getString(RecordActivity.this,
                                        R.string.dynamic_things_name),
                                R.drawable.account_icon_do, dynamic.getProjectname());
                        txtThingName.setText(Html.fromHtml(fomatStr, imageGetter, null));
                        txtThingName.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(dynamic.getImg())) {
                            descPicIv.setClickable(false);
                            descPicIv.setVisibility(View.VISIBLE);
                            photoImageBtn.setVisibility(View.GONE);
                            setScrollviewHeight();
                            setImageViewHeight();
                            // After a save, the refresh keeps showing the locally picked bitmap
                            // instead of reloading it from the server image URL.
                            if (descBitmap == null)
                                ResourceUtil.loadImage(descPicIv, dynamic.getImg(),
                                        R.drawable.img_placeholder, R.drawable.img_placeholder,
                                        true);
                            else {
                                descPicIv.setImageBitmap(descBitmap);
                            }
                        } else {
                            descPicIv.setVisibility(View.GONE);
                            photoImageBtn.setVisibility(View.VISIBLE);
                        }
                        // Status decides the mode: the tag set here is what the top-right click
                        // handler branches on.
                        if ("0".equals(dynamic.getStatus())) {//未分享状态
                            btnTopRightTv.setText(ResourceUtil.getString(RecordActivity.this,
                                    R.string.record));
                            btnTopRightTv.setTag(RECORD_MODE);
                            chooseShowView(false);
                            // Records the server's content kind as the baseline for the next
                            // comparison in the top-right click handler.
                            now_record_have_type = makeRecordModeType(dynamic);
                        } else {//分享状态
                            btnTopRightTv.setText(ResourceUtil.getString(RecordActivity.this,
                                    R.string.share));
                            btnTopRightTv.setTag(SHARE_MODE);
                            chooseShowView(true);
                        }

                        // Both views fade in together once the data is filled. The animation
                        // listener methods are empty, so nothing runs when the fade ends.
                        dataScrollView.setVisibility(View.VISIBLE);
                        bottomTipTv.setVisibility(View.VISIBLE);

                        bottomTipTv.startAnimation(AnimationUtils.loadAnimation(
                                RecordActivity.this, R.anim.abc_fade_in));
                        Animation animation = AnimationUtils.loadAnimation(RecordActivity.this,
                                R.anim.abc_fade_in);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        dataScrollView.startAnimation(animation);

                    }
                }, new AbstractAction.OnFailListener<Dynamic>() {
                    @Override
                    public void onFail(AbstractAction<Dynamic> action, int errorCode) {
                    }
                });

        // The request is built by the action and queued through TenYearsUtil.addRequest with this
        // activity.
        StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser()
                .getUserid(), projectId);
        TenYearsUtil.addRequest(this, request);
    }

    /**
     * 获取scrollview截图
     */
    public Bitmap getBitmapByView(ScrollView scrollView, Context context) {
        // The bitmap height is the sum of the children's heights, so the capture covers the full
        // content rather than just the visible viewport. Example: one child of 2400 px inside a
        // 1530 px scroll view gives a 2400 px tall bitmap.
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first so transparent areas of the views come out white in the
        // shared picture.
        canvas.drawColor(ResourceUtil.getColor(context, R.color.white));
        scrollView.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked photo is passed through the application's data store under the returned key;
        // removeData takes it out of the store.
        if (resultCode == RESULT_OK && requestCode == 2) {
            String dataKey = data.getStringExtra("DataKey");
            // The previous photo's pixels are recycled before the reference is replaced, so memory
            // is released when the user picks again.
            if (descBitmap != null && !descBitmap.isRecycled()) {
                descBitmap.recycle();
                descBitmap = null;
            }
            descBitmap = (Bitmap) ThingsApplication.getInstance().removeData(dataKey);
            setScrollviewHeight();
            setImageViewHeight();
            // The photo button is hidden and the picture shown, as the fetch callback does for an
            // entry that already has an image.
            photoImageBtn.setVisibility(View.GONE);
            descPicIv.setVisibility(View.VISIBLE);
            descPicIv.setImageBitmap(descBitmap);
        }
    }

    /**
     * 更新记录数据 若没有图片，直接更改文字，若有图片，先更新图片
     */
    private void updateThingDtail() {
        // The overlay started here is stopped in both the success and failure callbacks of the
        // update action, or when the image upload fails.
        glassView.start(ResourceUtil.getString(this, R.string.glass_view_recording));
        UpdateThingAction action = new UpdateThingAction(this,
                new AbstractAction.OnSuccessListener<Result>() {
                    @Override
                    public void onSuccess(AbstractAction<Result> action,
                            BaseResponse<Result> result) {
                        // On success the overlay is stopped, the entry is refetched so mode and
                        // baseline are recomputed, and a success toast is shown.
                        glassView.stop();
                        RecordActivity.this.getRecordDyDetail();
                        ToastUtil.showTopToast(RecordActivity.this, R.string.record_success);
                    }
                }, new AbstractAction.OnFailListener<Result>() {
                    @Override
                    public void onFail(AbstractAction<Result> action, int errorCode) {
                        glassView.stop();
                    }
                });
        StringRequest request;
        // Without a new photo only the text is sent, with a null image.
        if (descBitmap == null) {//null 无新图
            request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid(),
                    dynamic.getProjectid(), contentText, null);
            TenYearsUtil.addRequest(this, request);
        } else if (now_record_have_type == RECORD_JUST_HAVE_PIC) {
            request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid(),//也是只有照片数据
                    dynamic.getProjectid(), contentText, null);
            TenYearsUtil.addRequest(this, request);
        } else
            uploadImageAndUpdateThing(descBitmap, action);
    }

    /**
     * 先上传图片，再更新事件
     */
    private void uploadImageAndUpdateThing(Bitmap bitmap, final UpdateThingAction action) {
        // Uploads the bitmap, then, on success, runs the same UpdateThingAction with the image
        // address, so the action's callbacks stop the overlay and refresh the view.
        UploadImageTask uploadTask = new UploadImageTask(
                new UploadImageTask.OnUploadFinishedListener() {
                    @Override
                    public void onUploadFinished(String photoUrl, boolean cancelled) {
                        // A null path means the upload failed or was cancelled: nothing is saved.
                        if (photoUrl == null) {
                            glassView.stop();
                            ToastUtil.showBadNetworkInfo(RecordActivity.this, true);
                            return;
                        }
                        upYunImageUrl = photoUrl;
                        // The upload returns a path, and the address stored with the entry is
                        // built by prefixing the image host to it.
                        String downImageUrl = "http://images.example" + photoUrl;
                        StringRequest request = action.execute(ThingsApplication.getInstance()
                                .getCurrentUser().getUserid(), dynamic.getProjectid(), contentText,
                                downImageUrl);
                        TenYearsUtil.addRequest(RecordActivity.this, request);
                    }
                });
        uploadTask.execute(bitmap);
    }

    @Override
    public void onShareStarted() {
    }

    @Override
    public void onShareFinished(boolean successful) {
        // A successful share closes the screen. A failed one leaves it open so the user can try
        // again.
        if (successful) {
            finish();
        }
    }

    /**
     * 根据事件已有的文字和图片得出记录类型
     */
    private int makeRecordModeType(Dynamic dynamic) {
        // Classifies server content by which of image and text are non-empty. Example: image set
        // and text empty gives RECORD_JUST_HAVE_PIC; both empty give RECORD_MODE.
        if (!TextUtils.isEmpty(dynamic.getImg()) && !TextUtils.isEmpty(dynamic.getContent()))
            return RECORD_HAVE_ALL;
        else if (!TextUtils.isEmpty(dynamic.getContent()) && TextUtils.isEmpty(dynamic.getImg()))
            return RECORD_JUST_HAVE_TEXT;
        else if (TextUtils.isEmpty(dynamic.getContent()) && !TextUtils.isEmpty(dynamic.getImg()))
            return RECORD_JUST_HAVE_PIC;
        else
            return RECORD_MODE;
    }

    /**
     * 距离上次进入界面，有没有新添一张照片或者文字
     */
    private int makeRecordModeType() {
        // Same classification applied to the local input, with descBitmap standing for the image
        // and contentText for the text. Example: a new photo and no typed text give
        // RECORD_JUST_HAVE_PIC.
        if (descBitmap != null && !TextUtils.isEmpty(contentText))
            return RECORD_HAVE_ALL;
        else if (descBitmap == null && !TextUtils.isEmpty(contentText))
            return RECORD_JUST_HAVE_TEXT;
        else if (descBitmap != null && TextUtils.isEmpty(contentText))
            return RECORD_JUST_HAVE_PIC;
        else
            return RECORD_MODE;
    }
}
