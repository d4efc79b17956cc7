package androidx.dynamicanimation.animation;

import android.annotation.TargetApi;
import android.util.FloatProperty;

public abstract class FloatPropertyCompat<T>
{
    final String mPropertyName;
    
    @TargetApi(24)
    public static <T> FloatPropertyCompat<T> createFloatPropertyCompat(final FloatProperty<T> property) {
        return new FloatPropertyCompat<T>(property.getName()) {
            @Override
            public float getValue(final T t) {
                return (float)property.get(t);
            }
            
            @Override
            public void setValue(final T t, final float n) {
                property.setValue(t, n);
            }
        };
    }
    
    public FloatPropertyCompat(final String mPropertyName) {
        this.mPropertyName = mPropertyName;
    }
    
    public abstract float getValue(final T p0);
    
    public abstract void setValue(final T p0, final float p1);
}
