/*
 * Collects everything reported for one detected fault: its id, name, level, extra parameters, at
 * most one AdviceItem, and RepairItem entries keyed by repair id. Callers feed it piecemeal
 * through setters and add methods, which create, merge or replace advice and repair entries by id.
 * It is read back as semicolon-spliced strings of ids, results and parameters. getKey combines the
 * fault id with its extras to tell apart faults that share an id.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultItem
{
    private static final String TAG = "ResultItem";

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String SEMICOLON_STRING = ";";

    private static final String EMPTY_STRING = "";

    private AdviceItem advice;

    private RepairParam repairParam;

    private String faultItemName = "";

    private String faultItemId = "";

    private int level = 3;

    /**
     * Keyed by repair id, so each repair appears once; the add methods update the entry already
     * stored under an id instead of adding a second one.
     */
    private Map<String, RepairItem> repairAdvice = new HashMap<>(DEFAULT_LIST_SIZE);

    private List<String> faultExtraParas;

    private String pushedXiaoYi;

    private String profileUsage;

    public ResultItem(String faultItemId)
    {
        this(faultItemId, null);
    }

    /**
     * Copies the given extras into a fresh list, so later changes to the caller's list do not
     * affect this item; null gives an empty list.
     */
    public ResultItem(String faultItemId, List<String> faultExtraParas)
    {
        this.faultExtraParas = new ArrayList<>(DEFAULT_LIST_SIZE);
        this.faultItemId = faultItemId;
        if (faultExtraParas == null)
        {
            return;
        }
        this.faultExtraParas.addAll(faultExtraParas);
    }

    public RepairParam getRepairParam()
    {
        return repairParam;
    }

    public void setRepairParam(RepairParam repairParam)
    {
        this.repairParam = repairParam;
    }

    /**
     * Appends the CommonUtils.spliceStrings output for the extras to the fault id, so two results
     * with the same id but different extras get different keys.
     */
    public String getKey()
    {
        return faultItemId + getFaultExtraParasStr();
    }

    public String getFaultItemName()
    {
        return faultItemName;
    }

    public void setFaultItemName(String faultItemName)
    {
        this.faultItemName = faultItemName;
    }

    public String getFaultItemId()
    {
        return faultItemId;
    }

    public void setFaultItemId(String faultItemId)
    {
        this.faultItemId = faultItemId;
    }

    public AdviceItem getAdvice()
    {
        return advice;
    }

    /**
     * get advice string
     *
     * @return advice string or empty string
     */
    public String getAdviceStr()
    {
        return advice != null ? advice.getAdvice() : EMPTY_STRING;
    }

    /**
     * get advice ID string
     *
     * @return advice id string or empty string
     */
    public String getAdviceIdStr()
    {
        return advice != null ? advice.getAdviceId() : EMPTY_STRING;
    }

    /**
     * to set advice id
     *
     * @param adid param of advice id
     */
    public void setAdviceId(String adid)
    {
        // A different id discards the current advice, including its text and extra parameters, and
        // starts a new one; the same id keeps everything as it is.
        if (advice == null || !advice.getAdviceId().equals(adid))
        {
            advice = new AdviceItem(adid);
        }
    }

    /**
     * to set advice string
     *
     * @param advice param of advice string
     */
    public void setAdvice(String advice)
    {
        // Text set before any id lands in an AdviceItem whose id is the empty string, so a later
        // setAdviceId with a real id replaces it and drops this text.
        if (this.advice == null)
        {
            this.advice = new AdviceItem(EMPTY_STRING);
        }
        this.advice.setAdvice(advice);
    }

    /**
     * to add advice extra
     *
     * @param adid      advice id
     * @param extraItem extra item
     */
    public void addAdviceExtra(String adid, List<String> extraItem)
    {
        // Either way the given list is stored by reference; a new id first replaces the advice,
        // which loses any advice text set earlier.
        if (advice != null && advice.getAdviceId().equals(adid))
        {
            advice.setAdviceExtraParas(extraItem);
        }
        else
        {
            advice = new AdviceItem(adid);
            advice.setAdviceExtraParas(extraItem);
        }
    }

    public Map<String, RepairItem> getRepairAdvice()
    {
        return repairAdvice;
    }

    public void setRepairAdvice(Map<String, RepairItem> repairAdvice)
    {
        this.repairAdvice = repairAdvice;
    }

    public List<String> getFaultExtraParas()
    {
        return faultExtraParas;
    }

    public String getFaultExtraParasStr()
    {
        return CommonUtils.spliceStrings(faultExtraParas, SEMICOLON_STRING);
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself and accepts null.
     */
    public void setFaultExtraParas(List<String> fep)
    {
        faultExtraParas = fep;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * to add repair advice
     *
     * @param repairId     unique repair id
     * @param repairResult repair result
     */
    public void addRepairAdvice(String repairId, String repairResult)
    {
        // This and addRepairDesc fill the same RepairItem, so addRepairAdvice("r1", "ok") followed
        // by addRepairDesc("r1", "reboot") leaves one entry r1 with result ok and repair text
        // reboot.
        if (repairAdvice.containsKey(repairId))
        {
            repairAdvice.get(repairId).setResult(repairResult);
        }
        else
        {
            RepairItem ri = new RepairItem(repairId);
            ri.setResult(repairResult);
            repairAdvice.put(repairId, ri);
        }
    }

    /**
     * to add repair Desc
     *
     * @param repairId     unique repair id
     * @param repairString repair string
     */
    public void addRepairDesc(String repairId, String repairString)
    {
        if (repairAdvice.containsKey(repairId))
        {
            repairAdvice.get(repairId).setRepair(repairString);
        }
        else
        {
            RepairItem ri = new RepairItem(repairId);
            ri.setRepair(repairString);
            repairAdvice.put(repairId, ri);
        }
    }

    public String getAdviceParasStr()
    {
        return advice != null ? advice.getAdviceExtraParasStr() : EMPTY_STRING;
    }

    /**
     * Returns null when no advice exists, while getAdviceParasStr returns an empty string in that
     * case.
     */
    public List<String> getAdviceParas()
    {
        return advice != null ? advice.getAdviceExtraParas() : null;
    }

    public String getRepairIdStr()
    {
        final List<String> repairIdList = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Order follows the map's iteration order, which for the default HashMap does not follow
        // insertion order.
        for (Map.Entry<String, RepairItem> entry : repairAdvice.entrySet())
        {
            repairIdList.add(entry.getValue().getRepairId());
        }
        return CommonUtils.spliceStrings(repairIdList, SEMICOLON_STRING);
    }

    public String getRepairResultStr()
    {
        final List<String> repairResultList = new ArrayList<>(DEFAULT_LIST_SIZE);
        for (Map.Entry<String, RepairItem> entry : repairAdvice.entrySet())
        {
            repairResultList.add(entry.getValue().getResult());
        }
        return CommonUtils.spliceStrings(repairResultList, SEMICOLON_STRING);
    }

    public void addAdviceItem(AdviceItem adviceItem)
    {
        if (adviceItem == null)
        {
            Log.w(TAG, "advice item is null");
            return;
        }
        String adid = adviceItem.getAdviceId();
        // An advice with the same id is kept and the passed item is ignored rather than merged;
        // only a different id swaps in the passed object itself.
        if (advice == null || !advice.getAdviceId().equals(adid))
        {
            advice = adviceItem;
        }
    }

    public void addRepairItem(RepairItem ri)
    {
        if (ri == null)
        {
            Log.w(TAG, "addRepairItem input is null");
            return;
        }
        String repairId = ri.getRepairId();
        // An existing entry under the same id wins and the new item is dropped, unlike
        // addRepairAdvice and addRepairDesc, which update the stored entry.
        if (!repairAdvice.containsKey(repairId))
        {
            repairAdvice.put(repairId, ri);
        }
    }

    public String getProfileUsage()
    {
        return profileUsage;
    }

    public void setProfileUsage(String profileUsage)
    {
        this.profileUsage = profileUsage;
    }

    public String getPushedXiaoYi()
    {
        return pushedXiaoYi;
    }

    /**
     * Takes no argument and stores a fixed marker string; getPushedXiaoYi returns null until this
     * is called.
     */
    public void setPushedXiaoYi()
    {
        this.pushedXiaoYi = "pushedXiaoYi";
    }
}
