package com.huawei.hwfabengine;

import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import java.util.HashMap;

/**
 * Plain settings holder for one button background animation; setters store values as given without
 * checks, so callers must supply a valid interpolator, duration and keys.
 */
public class FloatingActionButtonAnimatorItem {
    // Animation interpolator
    private PathInterpolator pathInterpolator;

    // Animation duration
    private int duration;

    // The current value a group of digital animation
    private float backgroundCurrentValue;

    // A group of animation data to the value
    private float backgroundToValue;

    // Property animation timer value, will be animated to a value
    // key values will do the background changes
    private String downAnimationKey;

    // Property animation timer value, will be animated from a value
    // key values will do the background changes
    private String upAnimationKey;

    // this resource drawable map
    private HashMap<String, Drawable> resourceDrawableMap;

    public void setPathInterpolator(PathInterpolator pathInterpolator) {
        this.pathInterpolator = pathInterpolator;
    }

    public PathInterpolator getPathInterpolator() {
        return pathInterpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setBackgroundCurrentValue(float backgroundCurrentValue) {
        this.backgroundCurrentValue = backgroundCurrentValue;
    }

    public float getBackgroundCurrentValue() {
        return backgroundCurrentValue;
    }

    public void setBackgroundToValue(float backgroundToValue) {
        this.backgroundToValue = backgroundToValue;
    }

    public float getBackgroundToValue() {
        return backgroundToValue;
    }

    public void setDownAnimationKey(String downAnimationKey) {
        this.downAnimationKey = downAnimationKey;
    }

    public String getDownAnimationKey() {
        return downAnimationKey;
    }

    public void setUpAnimationKey(String upAnimationKey) {
        this.upAnimationKey = upAnimationKey;
    }

    public String getUpAnimationKey() {
        return upAnimationKey;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to it are seen here.
     */
    public void setResourceDrawableMap(HashMap<String, Drawable> resourceDrawableMap) {
        this.resourceDrawableMap = resourceDrawableMap;
    }

    /**
     * Returns the same map instance; edits through it change this item's drawables, and it is null
     * until set.
     */
    public HashMap<String, Drawable> getResourceDrawableMap() {
        return resourceDrawableMap;
    }
}
