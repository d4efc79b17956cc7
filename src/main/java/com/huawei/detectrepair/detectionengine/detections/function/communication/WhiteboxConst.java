package com.huawei.detectrepair.detectionengine.detections.function.communication;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for whitebox.
 *
 */

public class WhiteboxConst {
    /**
     * Initial map and list capacity.
     */
    public static final int INT_SIZE_8 = 8;

    /**
     * String for DATE.
     */
    public static final String DATE_STRING = "date";

    /**
     * String for FAULT_COUNT.
     */
    public static final String FAULT_COUNT = "fault_cnt";

    /**
     * String for TOTAL_COUNT.
     */
    public static final String TOTAL_COUNT = "total_cnt";

    /**
     * String for CHART.
     */
    public static final String CHART = "chart";

    /**
     * String for COMMUNICATION_LINK.
     */
    public static final String COMMUNICATION_LINK_STRING = "comlink";

    /**
     * String for SETTING.
     */
    public static final String SETTING_STRING = "setting";

    /**
     * String for NETWORK.
     */
    public static final String NETWORK_STRING = "network";

    /**
     * String for REGISTER.
     */
    public static final String REGISTER_STRING = "register";

    /**
     * String for SIGNAL.
     */
    public static final String SIGNAL_STRING = "signal";

    /**
     * String for 4G_RATIO.
     */
    public static final String RATIO_4G_STRING = "ratio4g";

    /**
     * String for 2G_RATIO.
     */
    public static final String RATIO_2G_STRING = "ratio2g";

    /**
     * String for UP_LINK.
     */
    public static final String UP_LINK_STRING = "uplink";

    /**
     * String for ANTENNA_UP.
     */
    public static final String ANTENNA_UP_STRING = "antenna1";

    /**
     * String for ANTENNA_DOWN.
     */
    public static final String ANTENNA_DOWN_STRING = "antenna2";

    /**
     * String for CABLE.
     */
    public static final String CABLE_STRING = "cable";

    /**
     * String for PD.
     */
    public static final String PD_STRING = "pd";

    /**
     * String for PA.
     */
    public static final String PA_STRING = "pa";

    /**
     * String for DCDC.
     */
    public static final String DCDC_STRING = "dcdc";

    /**
     * String for DMA.
     */
    public static final String DMA_STRING = "dma";

    /**
     * String for ARREARS.
     */
    public static final String ARREARS_STRING = "arrears";

    /**
     * String for SPEED_LIMIT.
     */
    public static final String SPEED_LIMIT_STRING = "speed_limit";

    /**
     * String for AUDIO.
     */
    public static final String AUDIO_STRING = "audio";

    /**
     * String for MICROPHONE_BLOCK.
     */
    public static final String MICROPHONE_BLOCK_STRING = "mic_block";

    /**
     * String for MICROPHONE_SINGLE.
     */
    public static final String MICROPHONE_SINGLE_STRING = "mic_single";

    /**
     * String for LNA.
     */
    public static final String LNA_STRING = "lna";

    /**
     * String for ASM.
     */
    public static final String ASM_STRING = "asm";

    /**
     * String for XO.
     */
    public static final String XO_STRING = "xo";

    /**
     * String for RFIC.
     */
    public static final String RFIC_STRING = "rfic";

    /**
     * String for SIM.
     */
    public static final String SIM_STRING = "sim";

    /**
     * String for ALGORITHM.
     */
    public static final String ALGORITHM_3A_STRING = "algorithm";

    /**
     * String for PROTOCOL.
     */
    public static final String PROTOCOL_STRING = "protocol";

    /**
     * String for SIM_SLOT.
     */
    public static final String SIM_SLOT_STRING = "sim_slot";

    /**
     * String for SUB_CHART.
     */
    public static final String SUB_CHART = "sub_chart";

    /**
     * String for TIME.
     */
    public static final String TIME = "time";

    /**
     * String for TILDE_SYMBOL.
     */
    public static final String TILDE_SYMBOL = " ~ ";

    /**
     * String for CALL_DROP.
     */
    public static final List<String> CALL_DROP_TYPE = Arrays
            .asList(new String[]{"IMS_CALLDROP", "CS_CALLDROP"});

    /**
     * String for ALL_CALL_TYPE.
     */
    public static final List<String> ALL_CALL_TYPE = Arrays
            .asList(new String[]{"IMS_MO_CALL", "IMS_MT_CALL", "CS_MO_CALL",
                    "CS_MT_CALL", "IMS_CALLDROP", "CS_CALLDROP"});

    /**
     * Sim card slot index.
     */
    public static final int SIM_1 = 0;

    /**
     * Sim card slot index.
     */
    public static final int SIM_2 = 1;

    /**
     * Sim card slot index.
     */
    public static final int VIRTUAL_SIM = 2;
    /**
     * Scene result enumeration class.
     */
    public enum Result {
        /**
         * Scene result value.
         * Pass.
         */
        PASS,

        /**
         * Scene result value.
         * Fail.
         */
        FAIL,

        /**
         * Scene result value.
         * Not support.
         */
        NOT_SUPPORT
    }
}
