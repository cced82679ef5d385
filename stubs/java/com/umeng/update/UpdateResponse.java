// Stand-in for the Umeng update SDK's description of an available update (the app only passes it on).
package com.umeng.update;

public class UpdateResponse {
}
