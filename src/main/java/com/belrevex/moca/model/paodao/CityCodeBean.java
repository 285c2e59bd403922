package com.belrevex.moca.model.paodao;

import com.lidroid.xutils.db.annotation.Id;

/**
 * The city code table pushed over RPC (one JSON text), kept in rpc.db. The row with the highest
 * version is the current one.
 */
public class CityCodeBean {
    @Id
    private int id;

    private long version;

    /** The pushed code-to-name table as JSON text. */
    private String codeStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    @Override
    public String toString() {
        return "CityCodeBean{id=" + id + ", version=" + version + ", codeStr=" + codeStr + '}';
    }
}
