package org.velreren.net.httpengine;

import org.velreren.net.httpengine.impl.RequestModifierEntity;

/**
 * Changes a request just before it is sent: adds headers, query or POST parameters to the entity
 * and returns the URL to send it to (the entity's own URL to keep it).
 */
public interface IRequestModifier {
    String modifyRequest(RequestModifierEntity entity);
}
