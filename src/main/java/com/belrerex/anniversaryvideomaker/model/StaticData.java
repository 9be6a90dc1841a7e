/*
 * A Serializable name and URL pair, used as the element type of the static list held in
 * MagicalData.
 */
package com.belrerex.anniversaryvideomaker.model;

import java.io.Serializable;

public class StaticData implements Serializable {
    /**
     * Both fields are null until set, and no check is made on the URL format.
     */
    private String StaticName;
    private String StaticUrl;

    public String getStaticName() {
        return this.StaticName;
    }

    public void setStaticName(String staticName) {
        this.StaticName = staticName;
    }

    public String getStaticUrl() {
        return this.StaticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.StaticUrl = staticUrl;
    }
}
