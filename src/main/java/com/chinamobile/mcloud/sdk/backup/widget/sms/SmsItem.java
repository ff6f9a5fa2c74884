package com.chinamobile.mcloud.sdk.backup.widget.sms;

/**
 * What a message task that just started is (sent with MessageCenter to the SMS screens): a backup
 * or a restore, automatic or not, of everything or of a selection.
 */
public class SmsItem {

    private boolean backup;
    private boolean auto;
    private boolean all;

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
