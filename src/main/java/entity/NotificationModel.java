package entity;

/** A notification as a call's JSON gives it; interval is in seconds. */
public class NotificationModel {
    public String title;
    public String content;
    public String url;
    public boolean openUrlInApp;
    public int interval;
    /**
     * badge becomes the posted notification's number.
     */
    public int badge;
    public int __requestCode;
}
