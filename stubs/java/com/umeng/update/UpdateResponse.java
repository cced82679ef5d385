// Stand-in for the Umeng update SDK's description of an available update.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String path;
    public String size;
}
