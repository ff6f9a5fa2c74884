package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

/**
 * The "get verify code" button: asks the server to send a code to a phone by SMS, then stays
 * disabled and counts down the seconds until another code may be asked for.
 */
public class GetVerifyCodeButton extends Button implements Response.ResponseListener {

    /** Seconds before another code may be asked for. */
    private static final int WAIT_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence idleText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                reset();
                return;
            }
            setText(getContext().getString(R.string.verify_code_resend_countdown, secondsLeft));
            handler.postDelayed(this, 1000);
        }
    };

    public GetVerifyCodeButton(Context context) {
        super(context);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sends a code to phone (register: the code is for a new account). The button is disabled
     * until the answer comes; on success the countdown starts, on failure the server's message is
     * shown and the button may be pressed again.
     */
    public void requestCode(String phone, boolean register) {
        if (secondsLeft > 0 || !isEnabled()) {
            return;
        }
        idleText = getText();
        setEnabled(false);
        new UserManager(getContext().getApplicationContext()).sendVerifyCode(phone, register,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onResponse(final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object data = response.getData();
                if (data instanceof BaseResp && ((BaseResp) data).getCode() == 1) {
                    startCountDown();
                    return;
                }
                String message = data instanceof BaseResp ? ((BaseResp) data).getMsg() : null;
                if (StringUtils.isEmpty(message)) {
                    ToastUtils.show(getContext(), R.string.verify_code_send_failed);
                } else {
                    ToastUtils.show(getContext(), message);
                }
                reset();
            }
        });
    }

    private void startCountDown() {
        secondsLeft = WAIT_SECONDS;
        setText(getContext().getString(R.string.verify_code_resend_countdown, secondsLeft));
        handler.postDelayed(tick, 1000);
    }

    /** Ends any countdown: the button shows its own text again and may be pressed. */
    public void reset() {
        handler.removeCallbacks(tick);
        secondsLeft = 0;
        if (idleText != null) {
            setText(idleText);
        }
        setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (secondsLeft > 0) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
