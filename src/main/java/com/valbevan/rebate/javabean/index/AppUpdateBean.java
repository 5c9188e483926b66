/*
 * Carries six string fields of an update-check answer, each filled by fastjson through its
 * annotated setter and read through its getter. Nothing is parsed or checked here. Versions and
 * sizes therefore stay text, and any key absent from the JSON leaves its field null.
 */
package com.valbevan.rebate.javabean.index;

import com.alibaba.fastjson.annotation.JSONField;

/** Answer of /api/app/androidDownLoad; setters carry the server's exact keys. */
public class AppUpdateBean {

    /**
     * Field names match the JSON keys letter for letter, including the capital A and the
     * underscores.
     */
    private String Android_version;
    private String Android_UpdateVersion;
    private String Android_State;
    private String Android_description;
    private String Android_FileSize;
    private String Android_yingyongbaoUrl;

    /**
     * Each getter returns null until fastjson or a caller has run the matching setter.
     */
    public String getAndroid_version() {
        return Android_version;
    }

    @JSONField(name = "Android_version")
    public void setAndroid_version(String v) {
        Android_version = v;
    }

    public String getAndroid_UpdateVersion() {
        return Android_UpdateVersion;
    }

    @JSONField(name = "Android_UpdateVersion")
    public void setAndroid_UpdateVersion(String v) {
        Android_UpdateVersion = v;
    }

    public String getAndroid_State() {
        return Android_State;
    }

    @JSONField(name = "Android_State")
    public void setAndroid_State(String v) {
        Android_State = v;
    }

    public String getAndroid_description() {
        return Android_description;
    }

    @JSONField(name = "Android_description")
    public void setAndroid_description(String v) {
        Android_description = v;
    }

    public String getAndroid_FileSize() {
        return Android_FileSize;
    }

    @JSONField(name = "Android_FileSize")
    public void setAndroid_FileSize(String v) {
        Android_FileSize = v;
    }

    public String getAndroid_yingyongbaoUrl() {
        return Android_yingyongbaoUrl;
    }

    @JSONField(name = "Android_yingyongbaoUrl")
    public void setAndroid_yingyongbaoUrl(String v) {
        Android_yingyongbaoUrl = v;
    }
}
