/* The page side of the web container's bridge (served in place of the remote bridge script).
 * WebBridge.invoke(action, data, callback) sends the call to the app; the app answers
 * {"data": ..., "result": 1|0} through WebBridge._callback. */
(function () {
    if (window.WebBridge) {
        return;
    }
    var callbacks = {};
    var seq = 0;
    window.WebBridge = {
        appVersion: "{{{APP_VER}}}",
        invoke: function (action, data, callback) {
            var id = "";
            if (typeof callback === "function") {
                id = "cb" + (++seq);
                callbacks[id] = callback;
            }
            window.WebBridgeNative.invoke(JSON.stringify({action: action, data: data || {}, callbackId: id}));
        },
        _callback: function (id, result, keep) {
            var callback = callbacks[id];
            if (!keep) {
                delete callbacks[id];
            }
            if (callback) {
                callback(result);
            }
        }
    };
})();
