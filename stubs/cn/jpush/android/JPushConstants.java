// Stand-in for JPush's JPushConstants (vendor AAR, not on Maven Central): the SDK's type name.
package cn.jpush.android;

public class JPushConstants {
    public static final String SDK_TYPE = "JPUSH";
}
