/*
 * Shows the result of a key test as RecyclerView items, one for each KeyBean, each with the key's
 * name and a floating action button whose tint and icon show whether that key passed. The adapter
 * reads the list and context given to its constructor and never changes the list, so the caller
 * owns it and must notify the adapter after editing it. When the list holds more than two keys,
 * every bound item also gets extra top padding from resizeConvertView.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.model.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.uikit.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.util.List;

/**
 * Key board test result display adapter.
 */
public class KeyBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Key count that must be exceeded before items get the extra top padding.
     */
    private static final int KEY_NUM_TWO = 2;

    /**
     * Backing data shared with the caller; getItemCount reads its size directly, so it must not be
     * null.
     */
    private List<KeyBean> mKeyBeanList;
    private Context mContext;

    /**
     * Constructor
     *
     * @param keyBeanList List<KeyBean> keyBeanList
     * @param context Context
     */
    public KeyBoardAdapter(List<KeyBean> keyBeanList, Context context) {
        this.mKeyBeanList = keyBeanList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dt_item_keyboard, parent, false);
        return new KeyBoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Narrows the generic holder; a holder of any other type is left untouched.
        KeyBoardViewHolder keysViewHolder = null;
        if (holder instanceof KeyBoardViewHolder) {
            keysViewHolder = (KeyBoardViewHolder) holder;
        }
        if (keysViewHolder == null) {
            return;
        }
        // Check position legality
        if (position >= mKeyBeanList.size()) {
            return;
        }

        // Runs on every bind because the padding rule depends on the whole list size, not on this
        // position.
        resizeConvertView(keysViewHolder.itemView);

        keysViewHolder.mItemName.setText(mKeyBeanList.get(position).getName());
        // A passed key gets an activated or blue tint, chosen by the system-version check in
        // CommonUtils, plus its "on" image. A failed key gets the inverse foreground tint and its
        // "off" image.
        if (mKeyBeanList.get(position).isPass()) {
            if (CommonUtils.isEmuiAbove11x()) {
                keysViewHolder.mActionButton.setBackgroundTintList(ColorStateList.valueOf(BaseApplication.getAppResources().getColor(R.color.emui_activated)));
            } else {
                keysViewHolder.mActionButton.setBackgroundTintList(ColorStateList.valueOf(BaseApplication.getAppResources().getColor(R.color.emui_common_blue)));
            }
            keysViewHolder.mActionButton.setImageResource(mKeyBeanList.get(position).getStateOnImg());
        } else {
            keysViewHolder.mActionButton.setBackgroundTintList(ColorStateList.valueOf(BaseApplication.getAppResources().getColor(R.color.dt_common_color_foreground_inverse)));
            keysViewHolder.mActionButton.setImageResource(mKeyBeanList.get(position).getStateOffImg());
        }
    }

    @Override
    public int getItemCount() {
        return mKeyBeanList.size();
    }

    /**
     * Adjust the layout.
     */
    private void resizeConvertView(View convertView) {
        // Example: with three keys, 3 > 2, so item_frame gets the top padding from
        // Utils.getItemFramePadding. With two keys the padding is not touched.
        if (mKeyBeanList.size() > KEY_NUM_TWO) {
            convertView.findViewById(R.id.item_frame).setPadding(0, Utils.getItemFramePadding(mContext), 0, 0);
        }
    }

    private class KeyBoardViewHolder extends RecyclerView.ViewHolder {
        private TextView mItemName;
        private HwFloatingActionButton mActionButton;

        private KeyBoardViewHolder(View convertView) {
            super(convertView);
            mItemName = (TextView) convertView.findViewById(R.id.tv_content);
            mActionButton = (HwFloatingActionButton) convertView.findViewById(R.id.btn_key_icon);
        }
    }
}
