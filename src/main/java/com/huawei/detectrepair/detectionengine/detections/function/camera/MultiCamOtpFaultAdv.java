package com.huawei.detectrepair.detectionengine.detections.function.camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Multi-supercam otpcheck list
 *
 */
public class MultiCamOtpFaultAdv {
    // front main
    private static final int FRONT_MAIN_POSITION = 1;

    // rear main
    private static final int REAR_MAIN_POSITION = 0;

    // rear wide
    private static final int REAR_WIDE_POSITION = 2;

    // default size
    private static final int DEFAULT_SIZE = 4;

    /**
     * Lookup table of fault and advice IDs. Six entries are added while the initial capacity is
     * four; ArrayList grows as needed.
     */
    private static List<Item> sList = new ArrayList<Item>(DEFAULT_SIZE);

    static {
        // Each (position, success) pair appears exactly once. getItem returns the first match, so
        // an added duplicate pair would never be reached.
        sList.add(new Item(FRONT_MAIN_POSITION, true, "818006007", "518006007"));
        sList.add(new Item(FRONT_MAIN_POSITION, false, "818006005", "518006005"));
        sList.add(new Item(REAR_WIDE_POSITION, true, "818006008", "518006008"));
        sList.add(new Item(REAR_WIDE_POSITION, false, "818006006", "518006006"));
        sList.add(new Item(REAR_MAIN_POSITION, true, "818006010", "518006010"));
        sList.add(new Item(REAR_MAIN_POSITION, false, "818006009", "518006009"));
    }

    /**
     * get multi-supercam otpcheck item according to position and success flag
     *
     * @param position position
     * @param success success flag
     * @return if find return item, else return empty
     */
    public static Optional<Item> getItem(int position, boolean success) {
        // Linear scan in insertion order. Positions other than 0, 1 and 2 match nothing and return
        // empty.
        for (Item item : sList) {
            if (item.getPosition() == position && item.isSuccess() == success) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    /**
    * Multi-supercam otpcheck item
    * mPosition:camera position
    * mSuccess:success flag
    * mFaultId:ID of Multi-supercam otpcheck result abnormal
    * mAdvId:ID corresponding to recommended solution for exception camera
    *
    */
    public static class Item {
        /**
         * There are no setters, so an Item does not change after construction.
         */
        private int mPosition;
        private boolean mSuccess;
        private String mFaultId;
        private String mAdvId;

        /**
         * default constructor
         *
         * @param position position
         * @param success success flag
         * @param faultId fault id
         * @param advId adv id
         */
        public Item(int position, boolean success, String faultId, String advId) {
            mPosition = position;
            mSuccess = success;
            mFaultId = faultId;
            mAdvId = advId;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public String getFaultId() {
            return mFaultId;
        }

        public String getAdvId() {
            return mAdvId;
        }
    }
}
