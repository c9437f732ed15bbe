/*
 * Base for server calls: a subclass builds a Volley request with itself as both listeners, and
 * this class turns the reply into a success or fail callback. onResponse parses the body with the
 * subclass's parseResponse, maps the error code to a message id, then either calls onSuccess or
 * shows a toast and calls onFail. Network errors and empty bodies also end in onFail, with codes
 * -1 and -2.
 */
package me.tenyears.things.actions;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.tenyears.things.R;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.ToastUtil;

/**
 * 抽象Action
 */
public abstract class AbstractAction<T> implements Response.Listener<String>, Response.ErrorListener {


    /** 调用成功后的接口回调 */
    protected OnSuccessListener<T> onSuccessListener;

    /** 调用失败后的接口回调 */
    protected OnFailListener<T> onFailListener;

    protected Context context;

    private boolean toastTop;

    /**
     * Set to true by the constructor; when false, failures reach only onFailListener and no toast
     * is shown.
     */
    private boolean showErrorInfo;

    public AbstractAction(Context context, OnSuccessListener<T> onSuccessListener) {
        this(context, onSuccessListener, null);
    }

    public AbstractAction(Context context, OnSuccessListener<T> onSuccessListener, OnFailListener<T> onFailListener) {
        this.context = context;
        this.onSuccessListener = onSuccessListener;
        this.onFailListener = onFailListener;
        this.showErrorInfo = true;
    }

    /**
     * Returns -1 for success (errorcode 0), 0 to use the server's own errormsg, or a string
     * resource id for a fixed message; subclasses can override this to map codes.
     */
    protected int getErrorMessageId(BaseResponse<T> response) {
        int id = 0; //默认失败提示
        switch (response.getErrorcode()) {
            case 0://成功
                id = -1;
                break;
            default:
                break;
        }
        return id;
    }

    protected abstract BaseResponse<T> parseResponse(String response);

    @Override
    public void onResponse(String response) {
        int errorId = 0;
        BaseResponse<T> baseResponse = null;
        if (response != null && !response.isEmpty()) {

            try {
                baseResponse = parseResponse(response);
                errorId = getErrorMessageId(baseResponse);
            } catch (Throwable t) {
                Log.e("AbstractAction.onResponse", "Parse json error.", t);
                // baseResponse stays null on a parse failure, so the toast uses the resource text
                // and onFail gets Integer.MIN_VALUE.
                errorId = R.string.parse_data_error;
            }

            if(errorId == -1) {
                success(baseResponse);
            } else {
                if(showErrorInfo) {
                    String error;
                    // Positive ids are string resources; 0 falls back to the server's errormsg
                    // text.
                    if(errorId > 0) {
                        error = ResourceUtil.getString(context, errorId);
                    } else {
                        error = baseResponse.getErrormsg();
                    }
                    if(toastTop) {
                        ToastUtil.showTopToast(context, error);
                    }else {
                        ToastUtil.showBottomToast(context, error);
                    }
                }

                if(onFailListener != null) {
                    // onFail gets the server errorcode, or Integer.MIN_VALUE when nothing could be
                    // parsed.
                    onFailListener.onFail(this, baseResponse == null ? Integer.MIN_VALUE : baseResponse.getErrorcode());
                }
            }
        } else {
            onEmptyResponse();
        }
    }

    /**
     * A null or empty body is reported like a network failure but with code -2.
     */
    protected void onEmptyResponse() {
        if(showErrorInfo) {
            ToastUtil.showBadNetworkInfo(context, toastTop);
        }
        if(onFailListener != null) {
            onFailListener.onFail(this, -2);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(showErrorInfo) {
            ToastUtil.showBadNetworkInfo(context, toastTop);
        }
        if(onFailListener != null) {
            // -1 marks a transport failure, distinct from -2 for an empty body.
            onFailListener.onFail(this, -1);
        }
    }

    protected void success(BaseResponse<T> response) {
        if(onSuccessListener != null) {
            onSuccessListener.onSuccess(this, response);
        }
    }

    public boolean isToastTop() {
        return toastTop;
    }

    public void setToastTop(boolean toastTop) {
        this.toastTop = toastTop;
    }

    public boolean isShowErrorInfo() {
        return showErrorInfo;
    }

    public void setShowErrorInfo(boolean showErrorInfo) {
        this.showErrorInfo = showErrorInfo;
    }

    public static interface OnSuccessListener<T> {
        void onSuccess(AbstractAction<T> action, BaseResponse<T> response);
    }

    public static interface OnFailListener<T> {
        void onFail(AbstractAction<T> action, int errorCode);
    }

}
