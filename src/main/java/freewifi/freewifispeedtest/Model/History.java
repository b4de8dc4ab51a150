/*
 * Plain data holder with no checks: values go in through the five-argument constructor or the
 * setters and come back unchanged. Any formatting, such as the trailing space the tests put after
 * the ping, is up to the caller.
 */
package freewifi.freewifispeedtest.Model;

/**
 * One saved speed-test result, as MySQLiteHelper stores it: all five values are strings.
 */
public class History {
    private String type;
    private String date;
    private String ping;
    private String upload;
    private String download;

    /**
     * Leaves every field null until the setters fill it.
     */
    public History() {
    }

    public History(String type, String date, String ping, String upload, String download) {
        this.type = type;
        this.date = date;
        this.ping = ping;
        this.upload = upload;
        this.download = download;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
