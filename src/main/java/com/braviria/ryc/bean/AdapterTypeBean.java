package com.braviria.ryc.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of an XRecyclerViewAdapter list: type picks the row layout (the type-th layout given to
 * the adapter), data holds the row's fields as they came from the server.
 */
public class AdapterTypeBean {

    public int type;
    public Map<String, Object> data = new HashMap<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
