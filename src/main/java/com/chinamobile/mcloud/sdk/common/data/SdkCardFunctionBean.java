package com.chinamobile.mcloud.sdk.common.data;

import java.io.Serializable;

/**
 * One item of the function card: a module (type 0, id) or an advert link (type 1).
 */
public class SdkCardFunctionBean implements Serializable {
    public int id;
    public int type;
    public String name;
    public String message;
    public String imgUrl;
    public String linkUrl;
    /**
     * Nothing new to see (no red dot) until the card says otherwise.
     */
    public boolean isRead = true;
}
