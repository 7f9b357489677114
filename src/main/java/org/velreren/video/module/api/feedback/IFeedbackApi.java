package org.velreren.video.module.api.feedback;

/**
 * The feedback module ("qyfeedback").
 */
public interface IFeedbackApi {
}
