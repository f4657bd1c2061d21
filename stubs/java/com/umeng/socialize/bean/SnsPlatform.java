// Stand-in for the sign-in and share service: a platform descriptor holding its SHARE_MEDIA.
package com.umeng.socialize.bean;

public class SnsPlatform {
    public final SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
