/*
 * Computes a fault tree's minimal cut sets once, when the service is constructed, and returns that
 * same Mcs from every getMcs call; a null tree gives an empty one.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Mcs;

class McsService {
    private Mcs mMcs;

    protected McsService(FaultTree faultTree) {
        mMcs = McsParser.getMcs(faultTree);
    }

    /**
     * Get the minimum cut set
     *
     * @return Mcs
     */
    public Mcs getMcs() {
        if (mMcs == null) {
            mMcs = new Mcs();
        }
        return mMcs;
    }
}
