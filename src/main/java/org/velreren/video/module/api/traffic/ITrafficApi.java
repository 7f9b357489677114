package org.velreren.video.module.api.traffic;

/**
 * The mobile-data plan module ("traffic").
 */
public interface ITrafficApi {

    /** asks again for the user's data-plan order after the order page closes */
    void requestOrderStatusFromOrderPage();
}
