/*
 * Shows the current user's invite code and offers three actions on it: a long press on the code
 * copies it to the clipboard, tapping the invite row asks the server for a share URL that is
 * handed to WeChatShare, and the notice button opens an FAQ dialog. The activity is its own
 * success and failure listener for the share-URL request. Opening and closing use paired vertical
 * slide animations, set in startActivity and finish().
 */
package me.tenyears.things;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ShareInviteCodeUrlAction;
import me.tenyears.things.beans.HyperlinkShareResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.dialogs.FAQDialog;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.wxapi.WeChatShare;

public class InvitationCodeActivity extends BaseThingsActivity implements AbstractAction.OnSuccessListener<HyperlinkShareResult>, AbstractAction.OnFailListener<HyperlinkShareResult> {

    private ImageButton btnBack;
    private ImageButton btnNotice;
    private RelativeLayout relayoutInviteFriend;
    private TextView tvInviteCode;

    /**
     * Static launcher; its bottom-to-top entry transition is the counterpart of the top-to-bottom
     * exit set in finish().
     */
    public static void startActivity(Activity currentActivity) {
        Intent data = new Intent(currentActivity, InvitationCodeActivity.class);
        currentActivity.startActivity(data);
        //底部进入动画
        currentActivity.overridePendingTransition(R.anim.in_bottomtop, R.anim.out_bottomtop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        relayoutInviteFriend = (RelativeLayout)findViewById(R.id.relayoutInviteFriend);
        relayoutInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareUrl();
            }
        });

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnNotice = (ImageButton)findViewById(R.id.btnNotice);
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFAQ();
            }
        });

        tvInviteCode = (TextView)findViewById(R.id.tvInviteCode);
        // With no current user the code is not set, so the view keeps whatever the layout gives
        // it, and getShareUrl also returns early.
        if (ThingsApplication.getInstance().getCurrentUser() != null) {
            tvInviteCode.setText(ThingsApplication.getInstance().getCurrentUser().getCode());
        }
        tvInviteCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The empty check stops an empty string from being copied along with a misleading
                // toast; returning true consumes the long press in every case.
                if (!TextUtils.isEmpty(tvInviteCode.getText().toString())) {
                    setClipboardTextContent(tvInviteCode.getText().toString());
                    ToastUtil.showTopToast(InvitationCodeActivity.this, R.string.copy_code_tip);
                }
                return true;
            }
        });
    }


    @Override
    public void finish() {
        // The exit animation is applied after super.finish(), so it covers every path that ends in
        // finish(), including btnBack.
        super.finish();
        overridePendingTransition(R.anim.in_topbottom, R.anim.out_topbottom);
    }

    // 获取分享Url
    private void getShareUrl() {
        // This activity is passed as both listeners, so the result lands in onSuccess or onFail
        // below. Nothing is sent until the request is added to the shared queue, nor with no user set.
        if (ThingsApplication.getInstance().getCurrentUser() == null) {
            return;
        }
        ShareInviteCodeUrlAction action = new ShareInviteCodeUrlAction(this, this, this);
        StringRequest request = action.execute(ThingsApplication.getInstance().getCurrentUser().getUserid());
        TenYearsUtil.addRequest(this, request);
    }

    // 复制到剪贴板
    private void setClipboardTextContent(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and its plain text replaces whatever primary clip was there
        // before.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    public void showFAQ() {
        // The list alternates question and answer strings (q, a, qq, aa), and this order is passed
        // to FAQDialog unchanged.
        List<String> textList = new ArrayList<String>();
        textList.add(ResourceUtil.getString(this, R.string.faq_my_code_q));
        textList.add(ResourceUtil.getString(this, R.string.faq_my_code_a));
        textList.add(ResourceUtil.getString(this, R.string.faq_my_code_qq));
        textList.add(ResourceUtil.getString(this, R.string.faq_my_code_aa));

        FAQDialog faqDialog = new FAQDialog(this, ResourceUtil.getString(this, R.string.code_about), textList);
        faqDialog.show();
    }

    /**
     * Failure is ignored here: the screen stays as it was and no share starts.
     */
    @Override
    public void onFail(AbstractAction<HyperlinkShareResult> action, int errorCode) {
    }

    @Override
    public void onSuccess(AbstractAction<HyperlinkShareResult> action, BaseResponse<HyperlinkShareResult> response) {
        // The only effect is constructing WeChatShare with the returned URL and this activity; the
        // object is not kept, and response.getData() is used without a null check.
        new WeChatShare(response.getData().getUrl(), InvitationCodeActivity.this);
    }
}
