/*
 * Manages three fixed picture slots for attachments, each made of an image view that adds or shows
 * a picture plus a remove icon. The slots mirror the front of mAttachmentItems: updateImageViews
 * draws the stored bitmaps in order, puts an empty add slot right after them and hides the rest. A
 * tap on a slot that holds an attachment asks the OnSelectListener to remove that index, and a tap
 * on any other slot asks it to select one; the list itself changes only through clear, removeItem
 * or setAttachmentItems.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.AttachmentItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 远程日志页面控件
 *
 */
public final class SelectAttachmentView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "SelectAttachmentView";
    private static final int ATTACHMENT_FIRST = 0;
    private static final int ATTACHMENT_SECOND = 1;
    private static final int ATTACHMENT_THIRD = 2;
    private static final int IMAGE_VIEW_SIZE = 3;
    private OnSelectListener mOnSelectListener;
    private LinkedList<AttachmentItem> mAttachmentItems = new LinkedList<>();
    private List<PictureItem> mPictureItems = new ArrayList<>(IMAGE_VIEW_SIZE);
    /**
     * Size of the first slot as measured in the constructor, exposed through the getters.
     */
    private int mImgWidth;
    private int mImgHeight;

    /**
     * 构造参数
     * @param context context
     * @param attrs attrs
     */
    public SelectAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.select_attachment_view, this);
        ImageView imageViewOne = view.findViewById(R.id.add_attachment_one);
        ImageView imageViewTwo = view.findViewById(R.id.add_attachment_two);
        ImageView imageViewThree = view.findViewById(R.id.add_attachment_three);
        ImageView closeImageViewOne = view.findViewById(R.id.remove_attachment_one);
        ImageView closeImageViewTwo = view.findViewById(R.id.remove_attachment_two);
        ImageView closeImageViewThree = view.findViewById(R.id.remove_attachment_three);
        mPictureItems.add(new PictureItem(imageViewOne, closeImageViewOne));
        mPictureItems.add(new PictureItem(imageViewTwo, closeImageViewTwo));
        mPictureItems.add(new PictureItem(imageViewThree, closeImageViewThree));

        imageViewOne.setOnClickListener(this);
        imageViewTwo.setOnClickListener(this);
        imageViewThree.setOnClickListener(this);
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, so the slot reports the
        // size it wants before any layout pass.
        imageViewOne.measure(0, 0);
        mImgWidth = imageViewOne.getMeasuredWidth();
        mImgHeight = imageViewOne.getMeasuredHeight();
        // With the list still empty, this only runs updateImageViews, which leaves slot one as an
        // add slot and slots two and three invisible.
        clear();
    }

    /**
     * 设置附件
     * @param attachmentItems LinkedList<AttachmentItem>
     */
    public void setAttachmentItems(LinkedList<AttachmentItem> attachmentItems) {
        // The caller's list is kept by reference, so clear and removeItem also change it; null
        // keeps the current list. Slots are not redrawn here, so call updateImageViews afterwards.
        if (attachmentItems != null) {
            mAttachmentItems = attachmentItems;
        }
    }

    /**
     * 处理附件点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_attachment_one) {
            onSelect(ATTACHMENT_FIRST);
        } else if (id == R.id.add_attachment_two) {
            onSelect(ATTACHMENT_SECOND);
        } else if (id == R.id.add_attachment_three) {
            onSelect(ATTACHMENT_THIRD);
        } else {
            Log.i(TAG, "other click");
        }
    }

    private void onSelect(int position) {
        if (mOnSelectListener == null) {
            return;
        }
        // With 2 attachments, taps on slots 0 and 1 request removal, and a tap on slot 2 requests
        // selection at position 2.
        if (position < mAttachmentItems.size()) {
            mOnSelectListener.onAttachmentRemove(position);
        } else {
            mOnSelectListener.onAttachmentSelect(position);
        }
    }

    /**
     * 清除附件
     */
    public void clear() {
        // Recycles every stored bitmap before emptying the list, so nothing holding those bitmaps
        // can draw them afterwards.
        for (AttachmentItem attachmentItem : mAttachmentItems) {
            attachmentItem.getBitmap().recycle();
        }
        mAttachmentItems.clear();
        updateImageViews();
    }

    /**
     * 移除元素
     * @param index int
     */
    public void removeItem(int index) {
        if (index < 0 || index > mAttachmentItems.size() - 1) {
            return;
        }
        mAttachmentItems.remove(index);
        updateImageViews();
    }

    /**
     * 更新图片控件
     */
    public void updateImageViews() {
        // With one attachment, slot 0 shows its bitmap and remove icon, slot 1 is an empty add
        // slot and slot 2 is invisible; with three or more attachments, the slots show the first
        // three bitmaps and no add slot remains.
        int size = mAttachmentItems.size();
        for (int i = 0; i < mPictureItems.size(); i++) {
            PictureItem item = mPictureItems.get(i);
            if (i < size) {
                item.setBitmap(mAttachmentItems.get(i).getBitmap(), true);
                continue;
            }
            if (i == size) {
                item.setBitmap(null, true);
                continue;
            }
            item.setBitmap(null, false);
        }
    }

    /**
     * 设置选择按钮时的回调
     * @param onSelectListener OnSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public int getImgWidth() {
        return mImgWidth;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    private static class PictureItem {
        private ImageView mAddView;
        private ImageView mRemoveView;

        PictureItem(ImageView addView, ImageView removeView) {
            mAddView = addView;
            mRemoveView = removeView;
        }

        /**
         * A bitmap makes both views visible. Without one, the remove icon is hidden and the add
         * view stays visible only as the add slot; otherwise it is INVISIBLE, so it still keeps
         * its space in the layout.
         */
        void setBitmap(Bitmap bitmap, boolean isAdd) {
            mAddView.setImageBitmap(bitmap);
            if (bitmap != null) {
                mAddView.setVisibility(View.VISIBLE);
                mRemoveView.setVisibility(View.VISIBLE);
            } else {
                mAddView.setVisibility(isAdd ? View.VISIBLE : View.INVISIBLE);
                mRemoveView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 回调函数
     *
     */
    public interface OnSelectListener {
        /**
         * 选中附件
         * @param id int
         */
        void onAttachmentSelect(int id);

        /**
         * 移除附件
         * @param id id
         */
        void onAttachmentRemove(int id);
    }
}
