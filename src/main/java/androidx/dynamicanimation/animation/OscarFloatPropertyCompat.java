package androidx.dynamicanimation.animation;

import android.annotation.TargetApi;
import android.util.FloatProperty;

public abstract class OscarFloatPropertyCompat<T>
{
    final String mPropertyName;
    
    @TargetApi(24)
    public static <T> OscarFloatPropertyCompat<T> createFloatPropertyCompat(final FloatProperty<T> property) {
        return new OscarFloatPropertyCompat<T>(property.getName()) {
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
    
    public OscarFloatPropertyCompat(final String mPropertyName) {
        this.mPropertyName = mPropertyName;
    }
    
    public abstract float getValue(final T p0);
    
    public abstract void setValue(final T p0, final float p1);
}
