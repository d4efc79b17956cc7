/*
 * Adapts a float-valued property of objects of type T so animation code can read and write it
 * through getValue and setValue; subclasses supply both accessors, and createFloatPropertyCompat
 * builds one from a platform FloatProperty by delegating to it.
 */
package androidx.dynamicanimation.animation;

import android.annotation.TargetApi;
import android.util.FloatProperty;

public abstract class FloatPropertyCompat<T>
{
    final String mPropertyName;
    
    /**
     * Needs API 24, where FloatProperty exists.
     */
    @TargetApi(24)
    public static <T> FloatPropertyCompat<T> createFloatPropertyCompat(final FloatProperty<T> property) {
        return new FloatPropertyCompat<T>(property.getName()) {
            @Override
            public float getValue(final T object) {
                return property.get(object);
            }
            
            @Override
            public void setValue(final T object, final float value) {
                property.setValue(object, value);
            }
        };
    }
    
    public FloatPropertyCompat(final String mPropertyName) {
        this.mPropertyName = mPropertyName;
    }
    
    public abstract float getValue(final T object);
    
    public abstract void setValue(final T object, final float value);
}
