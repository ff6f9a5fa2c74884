package com.chinamobile.mcloud.sdk.base.data.sms;

import java.io.Serializable;

/**
 * Notice of a marketing task (a prize) earned by an SMS backup, handed to the backup screen.
 */
public class MarketTaskNotifyOutput implements Serializable {
}
