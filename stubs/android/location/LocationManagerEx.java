package android.location;

import java.util.ArrayList;

/**
 * Stand-in for the vendor framework's GNSS self-test, which the device's GNSS chip runs to name the
 * repairs it needs. Off a device there is no chip to test: no repair is named (an empty list).
 */
public class LocationManagerEx {
    private LocationManagerEx() {
    }

    public static ArrayList<String> gnssDetect(Object param) {
        return new ArrayList<>();
    }
}
