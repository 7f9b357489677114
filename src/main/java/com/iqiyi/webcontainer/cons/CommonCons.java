package com.iqiyi.webcontainer.cons;

/**
 * Container-wide state: whether closing the last page should open the main screen (set by a
 * deep link with to=0), and the browser user agent last saved.
 */
public class CommonCons {

    private static volatile boolean sIsBackToMainPage = false;
    private static volatile String sHistoryUA;

    public static boolean getIsBackToMainPage() {
        return sIsBackToMainPage;
    }

    public static void setIsBackToMainPage(boolean backToMainPage) {
        sIsBackToMainPage = backToMainPage;
    }

    public static String getHistoryUA() {
        return sHistoryUA;
    }

    public static void setHasSavedUA(String ua) {
        sHistoryUA = ua;
    }
}
