package com.huawei.hwdiagnosis.spake2;

public final class R {

    private R() {
    }

}
