package org.velreren.video.module.api.traffic;

/**
 * The mobile-data plan module ("traffic").
 */
public interface ITrafficApi {

    /** asks again for the user's data-plan order after the order page closes */
    void requestOrderStatusFromOrderPage();

    boolean isTrafficStatusValid();

    String getOperator();

    /** the data-plan order page's data as JSON, for the page that asks with these options */
    String buildJsModuleData(String options);

    /** takes the data plan the order page reports */
    void parseTrafficMeal(String result);
}
