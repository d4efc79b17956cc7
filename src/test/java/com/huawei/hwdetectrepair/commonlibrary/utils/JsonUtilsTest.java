package com.huawei.hwdetectrepair.commonlibrary.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A bean written as JSON by JsonUtils.toJson, as the saved results write their repair parameters,
 * and read back by JsonUtils.fromJson.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    /**
     * A bean with boxed fields.
     */
    public static class Status {
        private String mName = "wifi";

        private Boolean mIsOn = Boolean.TRUE;

        private Long mCount = 3L;
    }

    @Test
    public void boxedFieldsAreWrittenAsValues() {
        assertEquals("{\"name\":\"wifi\",\"isOn\":true,\"count\":3}", JsonUtils.toJson(new Status()));
    }

    @Test
    public void boxedFieldsAreReadAsValues() {
        Status status = JsonUtils.fromJson("{\"name\":\"gps\",\"is_on\":false,\"count\":7}", Status.class).get();
        assertEquals("{\"name\":\"gps\",\"isOn\":false,\"count\":7}", JsonUtils.toJson(status));
    }

    /**
     * A bean with a list of Booleans.
     */
    public static class Switches {
        private List<Boolean> mStates = Arrays.asList(true, false);
    }

    @Test
    public void boxedListItemsAreWrittenAsValues() {
        assertEquals("{\"states\":[true,false]}", JsonUtils.toJson(new Switches()));
    }
}
