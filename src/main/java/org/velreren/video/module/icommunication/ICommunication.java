package org.velreren.video.module.icommunication;

/**
 * A module on the module bus. Requests are beans whose action code says what is asked.
 * "HostProcess" requests are answered by the module in the app's main process; the app has one
 * process, so they are answered like the others.
 */
public interface ICommunication {

    Object getDataFromModule(Object request);

    Object getDataFromHostProcessModule(Object request);

    void sendDataToModule(Object request);

    void sendDataToModule(Object request, Callback callback);

    void sendDataToHostProcessModule(Object request);
}
