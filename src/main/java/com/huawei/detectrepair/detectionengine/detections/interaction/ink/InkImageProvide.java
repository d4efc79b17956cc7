/*
 * Builds a fixed list of seven test images, each paired with a brightness level chosen by its
 * position.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.ink;

import com.huawei.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * InkImageProvide
 *
 */
public class InkImageProvide {
    private static final int IMAGE_SIZE = 7;
    private static final int BRIGHTNESS_LEVEL_MAX = 0xFF;
    private static final int BRIGHTNESS_LEVEL_2 = 0xCC;

    /**
     * The loop reads the first IMAGE_SIZE entries, so this array must hold at least that many.
     */
    private static int[] sImages = {
            R.drawable.eink_black,
            R.drawable.eink_white,
            R.drawable.gray_l8,
            R.drawable.eink_black,
            R.drawable.gray_bar,
            R.drawable.chess_pattern,
            R.drawable.eink_white
    };

    private InkImageProvide() {
    }

    /**
     * getImages
     *
     * @return List<InkImage>
     */
    public static List<InkImage> getImages() {
        List<InkImage> images = new ArrayList<>(IMAGE_SIZE);
        int brightness;
        for (int i = 0; i < IMAGE_SIZE; ++i) {
            // Indices 0 and 1 (eink_black, eink_white) get 0xFF. Indices 2 to 6 get 0xCC, so the
            // repeated black and white entries at 3 and 6 use the lower level.
            brightness = (i > 1) ? BRIGHTNESS_LEVEL_2 : BRIGHTNESS_LEVEL_MAX;
            images.add(new InkImage(sImages[i], brightness));
        }
        return images;
    }
}
