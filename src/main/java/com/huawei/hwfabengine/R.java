package com.huawei.hwfabengine;

public final class R {

    private R() {
    }
}
