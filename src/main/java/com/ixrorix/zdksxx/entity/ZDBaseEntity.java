package com.ixrorix.zdksxx.entity;

import java.io.Serializable;

/** {"status":"200","msg":"..."}; the answers with a payload extend it. */
public class ZDBaseEntity implements Serializable {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
