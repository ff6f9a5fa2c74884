package cn.soldalix.groups.logic.transport.data;

/** That the user opened a file (the id of the attachment's file), as the server counts views. */
public class ViewRecord {

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
