/*
 * Keeps the Mcs that McsParser derives from a fault tree; getMcs substitutes and stores an empty
 * Mcs when that came back null.
 */
package com.huawei.faulttreeengine.engine;

import com.huawei.faulttreeengine.model.FaultTree;
import com.huawei.faulttreeengine.model.Mcs;
import com.huawei.faulttreeengine.parser.McsParser;

class McsService {
    private Mcs mMcs;

    protected McsService(FaultTree faultTree) {
        this.mMcs = McsParser.getMcs(faultTree);
    }

    public Mcs getMcs() {
        if (mMcs == null) {
            this.mMcs = new Mcs();
        }
        return mMcs;
    }
}
