/*
 * Shows a modal SIM-check dialog that ignores the back key while it is visible, built through a
 * nested builder. The builder creates the dialog and inflates one of three layouts, chosen by
 * type, in its constructor. Its setters then attach listeners, text or a switch image only to the
 * views that layout contains. The views it lacks stay null and are skipped. showDialog should come
 * last, since it sizes the window through setSize just before show.
 */
package com.huawei.hwdetectrepair.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.R;

import java.util.Locale;

/**
 * the dialog for after check the insecte card
 */
public class CheckSimDialog extends Dialog {
    private static final String TAG = "CheckSimDialog";

    public CheckSimDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true for BACK while showing consumes the key, so it cannot dismiss the dialog;
        // every other key returns false without reaching the superclass handler.
        return keyCode == KeyEvent.KEYCODE_BACK && isShowing();
    }

    /**
     * Builder for the SIM check dialog
     */
    public static class Builder {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_LINK = 1;
        public static final int TYPE_AIR_MODE = 2;

        public static final int MARGIN_SIDE = 3;
        public static final int BASE_DPI = 160;
        private static final int SIDE2 = 2;

        private CheckSimDialog mDialog;
        private Context mContext;

        private TextView mCancel;
        private ImageView mSwitchBtn;
        private TextView mContent;
        private TextView mLink;
        private TextView mSure;

        /**
         * The dialog and its content view exist once this returns, so setters can be chained right
         * away.
         */
        public Builder(Context context, int theme, int type) {
            mContext = context;
            mDialog = new CheckSimDialog(context, theme);
            setType(type);
        }

        private void setType(int type) {
            switch (type) {
                case TYPE_DEFAULT :
                    initDefautView();
                    break;
                case TYPE_LINK :
                    initLinkView();
                    break;
                case TYPE_AIR_MODE :
                    initAirModeView();
                    break;
                // An unknown type only logs: no content view is set and every view field stays
                // null, so every later setter does nothing.
                default:
                    Log.i(TAG, "setType: unknown type !");
                    break;
            }
        }

        private void initAirModeView() {
            // The view is inflated without a parent; the window width is applied later by setSize
            // rather than by this layout.
            View ret = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_airplane, null);
            // This layout has cancel, switch and content views but no sure or link view, so those
            // setters are skipped for it.
            mCancel = ret.findViewById(R.id.cancel_btn_right);
            mSwitchBtn = ret.findViewById(R.id.switch_btn);
            mContent = ret.findViewById(R.id.content_text);
            mDialog.setContentView(ret);
        }

        private void initDefautView() {
            View ret = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_defaut, null);
            // Default type wires only the sure button and content; cancel, link and switch stay
            // null.
            mSure = ret.findViewById(R.id.sure_btn);
            mContent = ret.findViewById(R.id.content_text);
            mDialog.setContentView(ret);
        }

        private void initLinkView() {
            View ret = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_link, null);
            mSure = ret.findViewById(R.id.sure_btn);
            mLink = ret.findViewById(R.id.link_btn);
            mContent = ret.findViewById(R.id.content_text);
            mDialog.setContentView(ret);
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        public Builder setOnCancleClickListener(View.OnClickListener listener) {
            // The null check lets one chain of setters serve every type; it silently skips views
            // the chosen layout does not have.
            if (mCancel != null) {
                mCancel.setOnClickListener(listener);
            }
            return this;
        }

        public Builder setOnSureClickListener(View.OnClickListener listener) {
            if (mSure != null) {
                mSure.setOnClickListener(listener);
            }
            return this;
        }

        public Builder setOnLinkClickListener(View.OnClickListener listener) {
            if (mLink != null) {
                mLink.setOnClickListener(listener);
            }
            return this;
        }

        public Builder setOnAirSwichClickListener(View.OnClickListener listener) {
            if (mSwitchBtn != null) {
                mSwitchBtn.setOnClickListener(listener);
            }
            return this;
        }

        public Builder setMessage(String content) {
            if (mContent != null) {
                mContent.setText(content);
            }
            return this;
        }

        /**
         * set sure button with string
         *
         * @param content String
         * @return Builder
         */
        public Builder setSureBottonText(String content) {
            if (mSure != null) {
                // English locale rules keep the upper-casing independent of the device locale; a
                // null content throws only when a sure button exists.
                mSure.setText(content.toUpperCase(Locale.ENGLISH));
            }
            return this;
        }

        /**
         * set link button with string
         *
         * @param content String
         * @return Builder
         */
        public Builder setLinkText(String content) {
            if (mLink != null) {
                mLink.setText(content);
            }
            return this;
        }

        /**
         * set current AirMode Swich
         *
         * @param open true for open, false and vise
         * @return Builder
         */
        public Builder setAirModeSwich(boolean open) {
            // Only the drawable changes; no airplane setting or switch state is kept here, so
            // callers must pass the current state again after each change.
            if (mSwitchBtn != null) {
                if (open) {
                    mSwitchBtn.setImageResource(R.drawable.btn_switch_on);
                } else {
                    mSwitchBtn.setImageResource(R.drawable.btn_switch_off);
                }
            }
            return this;
        }

        /**
         * build and show the dailog
         */
        public void showDialog() {
            // Sizing happens before show so the dialog appears with its final width and offsets.
            setSize();
            mDialog.show();
        }

        public boolean isShowing() {
            return mDialog.isShowing();
        }

        public Builder setOnOutSideTouch(boolean canceledOnTouchOutside) {
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        public void setSize() {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            float xdpi = mContext.getResources().getDisplayMetrics().xdpi;
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With bottom-left gravity, lp.x and lp.y are gaps from the left and bottom edges, and
            // the width leaves the same gap on the right.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            int realw = dm.widthPixels;
            // Example: xdpi 480 gives side 9 px; on a 1080 px wide display the width is 1080 - 18
            // = 1062, with x and y both 9.
            int side = getDpSize(xdpi, MARGIN_SIDE);
            lp.x = side;
            lp.y = side;
            lp.width = realw - side * SIDE2;
            dialogWindow.setAttributes(lp);
        }

        private int getDpSize(float xdpi, int size) {
            // Float division, then truncation toward zero: xdpi 401 gives 401 / 160 * 3 = 7.52,
            // stored as 7 pixels.
            return (int)(xdpi / BASE_DPI * size);
        }
    }
}
