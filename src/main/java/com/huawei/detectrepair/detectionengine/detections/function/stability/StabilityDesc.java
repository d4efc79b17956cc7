/*
 * Builds a catalogue that pairs reason code strings with a localized fault description and a
 * localized repair advice, both read from string resources through a Context. initAbnormalList is
 * the entry point: it rejects a null Context, then concatenates the output of four private builder
 * methods in a fixed order, so the final list keeps that order. Each entry is an AbnormalDesc,
 * which compares by its name, ignoring case. Two fixed lists of process names sit beside the
 * catalogue as package-level constants.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state, so each call to initAbnormalList builds new AbnormalDesc objects and
 * reads the string resources again.
 */
class StabilityDesc {
    // default result list size
    private static final int DEFAULT_LIST_SIZE = 50;
    /**
     * Arrays.asList returns a fixed-size list backed by an array, so add or remove throws
     * UnsupportedOperationException. Being static final does not stop set from changing an element
     * for every user of the shared list.
     */
    static final List<String> CRITICAL_PROCESS = Arrays.asList("surfaceflinger", "system_server",
            "servicemanager", "zygote", "android.hardware.graphics.composer",
            "android.hardware.graphics.allocator");
    /**
     * Same fixed-size behaviour as CRITICAL_PROCESS: elements can be replaced but not added or
     * removed.
     */
    static final List<String> EXCEPTION_PROCESS = Arrays.asList("system_server_crash",
            "system_server_watchdog", "system_tombstone", "app_native_crash");
    // reboot qc type
    private static final String QC00 = "QC00";
    private static final String QC02 = "QC02";   // panic
    private static final String QC04 = "QC04";   // exceptional shutdown
    private static final String VM_REBOOT = "VMREBOOT";
    private static final String APANIC = "APANIC";
    private static final String WDT_BARK = "WDT_BARK";
    private static final String WDT_BITE = "WDT_BITE";
    private static final String THERMAL = "THERMAL";
    private static final String RPM_ERR = "RPM_ERR";
    private static final String RPM_WDT = "RPM_WDT";
    private static final String CNOC_ERR = "CNOC_ERR";
    private static final String SNOC_ERR = "SNOC_ERR";
    private static final String MNOC_ERR = "MNOC_ERR";
    private static final String PNOC_ERR = "PNOC_ERR";
    private static final String AHB_TIMEOUT = "AHB_TIMEOUT";
    private static final String XPU_SEC = "XPU_SEC";
    private static final String XPU_NS = "XPU_NS";
    private static final String TZ_OTHERS = "TZ_OTHERS";
    private static final String BIT1_SMPL = "BIT1_SMPL";
    private static final String BIT7_KPDPWR_N = "BIT7_KPDPWR_N";
    private static final String BIT13_UVLO = "BIT13_UVLO";
    private static final String BIT15_STAGE3 = "BIT15_STAGE3";
    private static final String HUNG_DETECT = "HUNGDETECT";
    private static final String AP_S_TSENSOR0 = "AP_S_TSENSOR0";
    private static final String AP_S_TSENSOR1 = "AP_S_TSENSOR1";
    private static final String AP_S_DDR_SELF_REFLASH = "AP_S_DDR_SELFREFLASH";
    private static final String AP_S_DDR_FATAL_INTER = "AP_S_DDR_FATAL_INTER";
    private static final String AP_S_PANIC = "AP_S_PANIC";
    private static final String AP_S_PMU = "AP_S_PMU";
    private static final String AP_S_GPIO = "AP_S_GPIO";
    private static final String AP_S_NOC = "AP_S_NOC";
    private static final String AP_S_DDRC_SEC = "AP_S_DDRC_SEC";
    private static final String AP_S_DIE = "AP_S_DIE";
    private static final String AP_S_F2FS = "AP_S_F2FS";
    private static final String AP_S_DDR_UCE_WD = "AP_S_DDR_UCE_WD";
    private static final String AP_S_ABNORMAL = "AP_S_ABNORMAL";
    private static final String AP_S_AWDT = "AP_S_AWDT";
    private static final String AP_S_BL31_PANIC = "AP_S_BL31_PANIC";
    private static final String AP_S_HHEE_PANIC = "AP_S_HHEE_PANIC";
    private static final String MMC_S_EXCEPTION = "MMC_S_EXCEPTION";
    private static final String G3D_S_G3DTSENSOR = "G3D_S_G3DTSENSOR";
    private static final String IVP_S_IVPWD = "IVP_S_IVPWD";
    private static final String OCBC_S_WD = "OCBC_S_WD";
    private static final String ISP_S_ISPWD = "ISP_S_ISPWD";
    private static final String ASP_S_ASPWD = "ASP_S_ASPWD";
    private static final String LPM3_S_GLOBALWDT = "LPM3_S_GLOBALWDT";
    private static final String CP_S_CPTSENSOR = "CP_S_CPTSENSOR";
    private static final String CP_S_CPWD = "CP_S_CPWD";
    private static final String CP_S_EXCEPTION = "CP_S_EXCEPTION";
    private static final String CP_S_RESET_FAIL = "CP_S_RESETFAIL";
    private static final String LPM3_S_LPMCURST = "LPM3_S_LPMCURST";
    private static final String LPM3_S_EXCEPTION = "LPM3_S_EXCEPTION";
    private static final String IOM3_S_IOMCURST = "IOM3_S_IOMCURST";
    private static final String IOM3_S_EXCEPTION = "IOM3_S_EXCEPTION";
    private static final String TEE_S_EXCEPTION = "TEE_S_EXCEPTION";
    private static final String CHARGER_S_WDT = "CHARGER_S_WDT";
    private static final String FASTBOOT_S_PANIC = "FASTBOOT_S_PANIC";
    private static final String UNDEF = "UNDEF";
    private static final String BR_L2_CACHE_FAIL = "BR_L2_CACHE_FAIL";
    private static final String CP_S_MODEMAP = "CP_S_MODEMAP";
    private static final String MOUNT_FAIL = "MOUNTFAIL";
    private static final String WATCHDOG = "watchdog";
    private static final String HW_RESET = "hwreset";
    private static final String POWER_COLLAPSE = "powercollapse";
    private static final String POWER_ON_FAILED = "poweronfailed";
    private static final String PRESS10S = "press10s";
    private static final String XLOADER_S_DDRINIT_FAIL = "XLOADER_S_DDRINIT_FAIL";
    private static final String XLOADER_S_EMMCINIT_FAIL = "XLOADER_S_EMMCINIT_FAIL";
    private static final String XLOADER_S_LOAD_FAIL = "XLOADER_S_LOAD_FAIL";
    private static final String XLOADER_S_WATCHDOG = "XLOADER_S_WATCHDOG";
    private static final String BR_REBOOT_CPU_BUCK = "BR_REBOOT_CPU_BUCK";
    private static final String FASTBOOT_S_EMMCINIT_FAIL = "FASTBOOT_S_EMMCINIT_FAIL";
    private static final String FASTBOOT_S_WATCHDOG = "FASTBOOT_S_WATCHDOG";
    private static final String FASTBOOT_S_MISC_ERR = "FASTBOOT_S_MISC_ERR";
    private static final String FASTBOOT_S_LOAD_DTIMG_ERR = "FASTBOOT_S_LOAD_DTIMG_ERR";
    private static final String FASTBOOT_S_LOAD_OTHER_IMGS_ERR =
            "FASTBOOT_S_LOAD_OTHER_IMGS_ERR";
    private static final String FASTBOOT_S_KERNEL_IMG_ERR = "FASTBOOT_S_KERNEL_IMG_ERR";
    private static final String FASTBOOT_S_LOADLPMCU_FAIL = "FASTBOOT_S_LOADLPMCU_FAIL";
    private static final String FASTBOOT_S_IMG_VERIFY_FAIL = "FASTBOOT_S_IMG_VERIFY_FAIL";
    private static final String FASTBOOT_S_SOC_TEMP_ERR = "FASTBOOT_S_SOC_TEMP_ERR";
    private static final String FASTBOOT_S_OCV_VOL_ERR = "FASTBOOT_S_OCV_VOL_ERR";
    private static final String FASTBOOT_S_BAT_TEMP_ERR = "FASTBOOT_S_BAT_TEMP_ERR";
    /**
     * Only these three codes, the last three entries of the catalogue, are built with the
     * five-argument constructor and carry explicit fault and advice ids. Every other entry gets
     * empty ids.
     */
    private static final String COMMON_APP_SW_ERROR = "COMMON_APP_SW_ERROR";
    private static final String COMMON_HW_ERROR = "COMMON_HW_ERROR";
    private static final String COMMON_SYS_SW_ERROR = "COMMON_SYS_SW_ERROR";
    /**
     * Ids are kept as strings and passed straight into AbnormalDesc. No arithmetic or parsing is
     * done on them here.
     */
    private static final String COMMON_SYS_SW_ERROR_FAULT_ID = "801001061";
    private static final String COMMON_SYS_SW_ERROR_ADVICE_ID = "501001061";
    private static final String COMMON_HW_ERROR_FAULT_ID = "801001060";
    private static final String COMMON_HW_ERROR_ADVICE_ID = "501001060";
    private static final String COMMON_APP_SW_ERROR_FAULT_ID = "801001059";
    private static final String COMMON_APP_SW_ERROR_ADVICE_ID = "501001059";

    /**
     * Returns a new, mutable ArrayList on every call. Its order is part one, then PartTow,
     * PartThree and PartFour, each in its own add order.
     */
    List<AbnormalDesc> initAbnormalList(Context context) {
        List<AbnormalDesc> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        // A null Context yields an empty list rather than null. The four part methods call
        // context.getString with no checks of their own, so they depend on this guard and must not
        // be called without one.
        if (context == null) {
            return result;
        }
        // The order of these four calls sets the order of the result: the first 22 entries come
        // from part one, the next 23 from PartTow, then 23 from PartThree and the last 18 from
        // PartFour, 86 in all.
        result.addAll(initAbnormalListPartOne(context));
        result.addAll(initAbnormalListPartTow(context));
        result.addAll(initAbnormalListPartThree(context));
        result.addAll(initAbnormalListPartFour(context));
        return result;
    }

    /**
     * First block of the catalogue, 22 entries from QC00 through BIT15_STAGE3. It assumes a
     * non-null context.
     */
    private List<AbnormalDesc> initAbnormalListPartOne(Context context) {
        List<AbnormalDesc> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Each entry takes a code, then a description resource, then an advice resource. getString
        // is called again for every entry, even where several entries share the same resource.
        result.add(new AbnormalDesc(QC00,
                context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(QC02,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(QC04,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        // Shares its description with QC00 but not its advice (adv_reset instead of
        // adv_sft_upgrade), so a description does not settle which advice goes with it.
        result.add(new AbnormalDesc(VM_REBOOT,
                context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_reset)));
        result.add(new AbnormalDesc(APANIC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(WDT_BARK,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(WDT_BITE,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // THERMAL is the only entry in this block that uses adv_sft_board. Its neighbours pair
        // panic with adv_sft_upgrade.
        result.add(new AbnormalDesc(THERMAL,
                context.getString(R.string.thermal),
                context.getString(R.string.adv_sft_board)));
        result.add(new AbnormalDesc(RPM_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(RPM_WDT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(CNOC_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(SNOC_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(MNOC_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(PNOC_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AHB_TIMEOUT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(XPU_SEC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(XPU_NS,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(TZ_OTHERS,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // BIT1_SMPL and BIT13_UVLO each get their own description but share adv_bat_board.
        // BIT7_KPDPWR_N and BIT15_STAGE3 both use the power_key and adv_check_power pair.
        result.add(new AbnormalDesc(BIT1_SMPL,
                context.getString(R.string.smpl),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(BIT7_KPDPWR_N,
                context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        result.add(new AbnormalDesc(BIT13_UVLO,
                context.getString(R.string.uvlo),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(BIT15_STAGE3,
                context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        return result;
    }

    /**
     * Second block, 23 entries from HUNG_DETECT through ASP_S_ASPWD, with the same non-null
     * context precondition as part one.
     */
    private List<AbnormalDesc> initAbnormalListPartTow(Context context) {
        List<AbnormalDesc> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        result.add(new AbnormalDesc(HUNG_DETECT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AP_S_TSENSOR0,
                context.getString(R.string.tsensor),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(AP_S_TSENSOR1,
                context.getString(R.string.tsensor),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(AP_S_DDR_SELF_REFLASH,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(AP_S_DDR_FATAL_INTER,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(AP_S_PANIC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AP_S_PMU,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(AP_S_GPIO,
                context.getString(R.string.gpio_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(MMC_S_EXCEPTION,
                context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        // PRESS10S, WATCHDOG, HW_RESET, POWER_COLLAPSE and POWER_ON_FAILED are lower-case strings.
        // Because equals ignores case, a descriptor named "WATCHDOG" would still equal the
        // WATCHDOG entry built here.
        result.add(new AbnormalDesc(PRESS10S,
                context.getString(R.string.power_key),
                context.getString(R.string.adv_check_power)));
        // Only entry that uses adv_sft_board_bat. This is a separate resource from
        // adv_sft_bat_board, which part four uses for battery codes.
        result.add(new AbnormalDesc(POWER_ON_FAILED,
                context.getString(R.string.poweronfailed),
                context.getString(R.string.adv_sft_board_bat)));
        // POWER_COLLAPSE, WATCHDOG and HW_RESET repeat the abnormal_powerdown and adv_bat_board
        // pair that QC04 and AP_S_PMU also use.
        result.add(new AbnormalDesc(POWER_COLLAPSE,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(WATCHDOG,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(HW_RESET,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_bat_board)));
        result.add(new AbnormalDesc(MOUNT_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AP_S_ABNORMAL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AP_S_AWDT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(LPM3_S_GLOBALWDT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // From here to the end of the block, entries keep the panic description, but some switch
        // to adv_sft_board (G3D_S_G3DTSENSOR, LPM3_S_LPMCURST, IOM3_S_IOMCURST) while others keep
        // adv_sft_upgrade.
        result.add(new AbnormalDesc(G3D_S_G3DTSENSOR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        result.add(new AbnormalDesc(LPM3_S_LPMCURST,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        result.add(new AbnormalDesc(CP_S_CPTSENSOR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(IOM3_S_IOMCURST,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        result.add(new AbnormalDesc(ASP_S_ASPWD,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        return result;
    }

    /**
     * Third block, 23 entries from CP_S_CPWD through XLOADER_S_WATCHDOG, again assuming a non-null
     * context.
     */
    private List<AbnormalDesc> initAbnormalListPartThree(Context context) {
        List<AbnormalDesc> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        result.add(new AbnormalDesc(CP_S_CPWD,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(IVP_S_IVPWD,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(ISP_S_ISPWD,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(AP_S_NOC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        // AP_S_DDRC_SEC is the only entry in the first half of this block that does not use the
        // panic description.
        result.add(new AbnormalDesc(AP_S_DDRC_SEC,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(AP_S_DIE,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(CP_S_MODEMAP,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(CP_S_EXCEPTION,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(CP_S_RESET_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(LPM3_S_EXCEPTION,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        result.add(new AbnormalDesc(IOM3_S_EXCEPTION,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_upgrade)));
        result.add(new AbnormalDesc(TEE_S_EXCEPTION,
                context.getString(R.string.panic),
                context.getString(R.string.adv_sft_board)));
        // From AP_S_BL31_PANIC onward, most entries in this block use adv_reset_sft_board. The
        // exceptions are the two XLOADER init failures below, which use adv_board.
        result.add(new AbnormalDesc(AP_S_BL31_PANIC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(AP_S_HHEE_PANIC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_PANIC,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(UNDEF,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(AP_S_F2FS,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(AP_S_DDR_UCE_WD,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(OCBC_S_WD,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        // Uses the same ddr_abnormal and adv_board pair as the DDR entries in PartTow.
        // XLOADER_S_EMMCINIT_FAIL likewise matches MMC_S_EXCEPTION.
        result.add(new AbnormalDesc(XLOADER_S_DDRINIT_FAIL,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(XLOADER_S_EMMCINIT_FAIL,
                context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(XLOADER_S_LOAD_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(XLOADER_S_WATCHDOG,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        return result;
    }

    /**
     * Last block, 18 entries from FASTBOOT_S_EMMCINIT_FAIL through COMMON_SYS_SW_ERROR. It ends
     * the combined list and assumes a non-null context.
     */
    private List<AbnormalDesc> initAbnormalListPartFour(Context context) {
        List<AbnormalDesc> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        result.add(new AbnormalDesc(FASTBOOT_S_EMMCINIT_FAIL,
                context.getString(R.string.emmc_abnormal),
                context.getString(R.string.adv_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_WATCHDOG,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_MISC_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_LOAD_DTIMG_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_LOAD_OTHER_IMGS_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_KERNEL_IMG_ERR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_LOADLPMCU_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_IMG_VERIFY_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(CHARGER_S_WDT,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(BR_L2_CACHE_FAIL,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board)));
        // FASTBOOT_S_SOC_TEMP_ERR reuses the thermal description from part one but takes
        // adv_reset_sft_board instead of THERMAL's adv_sft_board.
        result.add(new AbnormalDesc(FASTBOOT_S_SOC_TEMP_ERR,
                context.getString(R.string.thermal),
                context.getString(R.string.adv_reset_sft_board)));
        result.add(new AbnormalDesc(BR_REBOOT_CPU_BUCK,
                context.getString(R.string.pmu_abnormal),
                context.getString(R.string.adv_reset_sft_board)));
        // OCV_VOL_ERR and the first BAT_TEMP_ERR entry are the only uses of adv_sft_bat_board,
        // each with its own description resource.
        result.add(new AbnormalDesc(FASTBOOT_S_OCV_VOL_ERR,
                context.getString(R.string.bat_vol_low),
                context.getString(R.string.adv_sft_bat_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_BAT_TEMP_ERR,
                context.getString(R.string.bat_tem_abnormal),
                context.getString(R.string.adv_sft_bat_board)));
        result.add(new AbnormalDesc(FASTBOOT_S_BAT_TEMP_ERR,
                context.getString(R.string.ddr_abnormal),
                context.getString(R.string.adv_board)));
        // Five-argument constructor: the fault id and advice id are stored next to the localized
        // texts, so getFaultId and getAdvId return these constants instead of empty strings.
        result.add(new AbnormalDesc(COMMON_APP_SW_ERROR,
                context.getString(R.string.vmreboot_or_appdog),
                context.getString(R.string.adv_sft_board), COMMON_APP_SW_ERROR_FAULT_ID,
                COMMON_APP_SW_ERROR_ADVICE_ID));
        // COMMON_HW_ERROR reuses abnormal_powerdown as its description but takes
        // adv_reset_sft_board, unlike the QC04 and PMU entries, which pair that description with
        // adv_bat_board.
        result.add(new AbnormalDesc(COMMON_HW_ERROR,
                context.getString(R.string.abnormal_powerdown),
                context.getString(R.string.adv_reset_sft_board), COMMON_HW_ERROR_FAULT_ID,
                COMMON_HW_ERROR_ADVICE_ID));
        result.add(new AbnormalDesc(COMMON_SYS_SW_ERROR,
                context.getString(R.string.panic),
                context.getString(R.string.adv_reset_sft_board), COMMON_SYS_SW_ERROR_FAULT_ID,
                COMMON_SYS_SW_ERROR_ADVICE_ID));
        return result;
    }

    /**
     * One catalogue entry. Its constructors are package-private, so instances are made only inside
     * this package. Fields are assigned once in the constructor and no setters are shown, so an
     * entry keeps its values after it is built.
     */
    public static class AbnormalDesc {
        /**
         * The code string is the only field that equals and hashCode read. Two entries with the
         * same name count as equal even when their texts or ids differ.
         */
        private String mName;
        /**
         * Holds text already resolved through getString, not a resource id, so it keeps the locale
         * in effect when the list was built.
         */
        private String mDesc;
        private String mFaultId;
        private String mAdvId;
        private String mAdv;
        private List<String> mRepairIds;

        /**
         * Delegates to the five-argument constructor with empty fault and advice ids, so those
         * getters return empty strings rather than null for these entries.
         */
        AbnormalDesc(String name, String desc, String adv) {
            this(name, desc, adv, "", "");
        }

        /**
         * Stores each argument as given, with no null or format checks, so a null name passed here
         * reaches equals and hashCode unchanged.
         */
        AbnormalDesc(String name, String desc, String adv, String faultId,
            String advId) {
            mName = name;
            mDesc = desc;
            mAdv = adv;
            mFaultId = faultId;
            mAdvId = advId;
        }

        /**
         * Returns false for null or for any object that is not an AbnormalDesc, because instanceof
         * is false in those cases.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AbnormalDesc) {
                String otherName = ((AbnormalDesc) obj).mName;
                // Equality needs both names non-null and then ignores case. For example,
                // "watchdog" equals "WATCHDOG", while description, advice and ids are never
                // compared.
                if (otherName != null && mName != null) {
                    return mName.equalsIgnoreCase(otherName);
                }
            }
            return false;
        }

        /**
         * The hash comes from the name alone, the only field that equals reads.
         */
        @Override
        public int hashCode() {
            return mName.hashCode();
        }

        /**
         * Returns the code as it was stored, in its original case, such as "hwreset" or "QC02".
         */
        String getName() {
            return mName;
        }

        /**
         * Returns the localized description resolved at build time.
         */
        String getDesc() {
            return mDesc;
        }

        List<String> getRepairIds() {
            return mRepairIds;
        }

        /**
         * Returns an empty string for entries built with three arguments, such as QC00. For
         * COMMON_HW_ERROR it returns COMMON_HW_ERROR_FAULT_ID.
         */
        public String getFaultId() {
            return mFaultId;
        }

        /**
         * Same rule as getFaultId: empty for three-argument entries, the matching advice id
         * constant for the three COMMON entries.
         */
        String getAdvId() {
            return mAdvId;
        }

        /**
         * Returns the localized advice text resolved from the resource chosen when the entry was
         * added.
         */
        String getAdv() {
            return mAdv;
        }
    }
}
