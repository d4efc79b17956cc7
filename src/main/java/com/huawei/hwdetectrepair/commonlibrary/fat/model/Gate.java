package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gate joins the events below an intermediate event into its result.
 */
public abstract class Gate implements Serializable {
    private static final long serialVersionUID = 1;
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Returns the live list, not a copy; IntermediateEvent.reset and OrGate.check walk it in the
     * order events were added.
     */
    private List<Event> mEvents = new ArrayList<>(INIT_LIST_SIZE);

    public List<Event> getEvents() {
        return mEvents;
    }

    public void addEvent(Event event) {
        mEvents.add(event);
    }

    /**
     * Checks every child, then joins their results.
     *
     * @return the joined result
     */
    public abstract EventStatus check();
}
