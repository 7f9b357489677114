package org.velreren.net.dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.exception.HttpException;

/**
 * Posts HttpResponses and errors back to the thread the request asked for.
 */
public class ResponseDelivery {
    /**
     * Every command posted through this executor runs on the thread of the handler given to the
     * constructor.
     */
    private final Executor mResponseUIThread;

    public ResponseDelivery(final Handler handler) {

        mResponseUIThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        // The request is marked delivered even if delivery later stops because it was cancelled.
        request.markDelivered();
        if(null != response) {
            request.addMarker("postResponse from cache:" + response.fromCache);
        }
        deliverResult(request, response, runnable);
    }

    /**
     * Routing order: the work-thread flag first, then the request's own non-main looper, then
     * inline for streams, else the handler.
     */
    private void deliverResult(Request<?> request, Response<?> response, Runnable runnable) {
        //in work thread.
        if (request.isCallBackOnWorkThread()) {
            new ResponseDeliveryRunnable(request, response, runnable).run();
        } else {
            // deliver on the request's own looper if it is not the main one
            if (null != request.getLooper() && request.getLooper() != Looper.getMainLooper()) {
                // a dead looper thread cannot receive the response, so post an error to the main thread instead
                if (!request.getLooper().getThread().isAlive()) {
                    // Reads response.statusCode, so the response must be non-null on this path.
                    Response<?> deadLooperResponse =
                            Response.error(new HttpException("request thread is dead"
                                    + " and cannot deliver normal response to a dead thread"),
                                    response.statusCode);
                    // The error goes through the handler because the request's own looper can no
                    // longer run it.
                    mResponseUIThread.execute(
                            new ResponseDeliveryRunnable(request, deadLooperResponse, runnable));
                } else {
                    // A new Handler bound to the request's looper is created for each delivery.
                    new Handler(request.getLooper())
                            .post(new ResponseDeliveryRunnable(request, response, runnable));
                }
            } else {//post to main thread.

                // stream responses are delivered on the current thread
                if (request.isStreamType()) {
                    // Runs on the calling thread, which is the network or parser thread that
                    // posted it.
                    new ResponseDeliveryRunnable(request, response, runnable).run();
                } else {
                    // Deliver a normal response or error, depending.
                    mResponseUIThread
                            .execute(new ResponseDeliveryRunnable(request, response, runnable));
                }
            }
        }
    }

    public void postError(Request<?> request, HttpException error) {
        request.addMarker("post-error");
        // The status code is -1 when the error carries no network response.
        deliverResult(request, Response.error(error, error.networkResponse == null ? -1 : error
                .networkResponse.statusCode), null);
    }

    /**
     * A Runnable used for delivering network responses to a listener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class ResponseDeliveryRunnable implements Runnable {
        private final Request mRequest;

        private final Response mResponse;

        private final Runnable mRunnable;

        public ResponseDeliveryRunnable(Request request, Response response, Runnable runnable) {
            mRequest = request;
            mResponse = response;
            mRunnable = runnable;
        }

        @Override
        public void run() {
            mRequest.getPerformanceListener().deliverStart();
            // If this request has canceled, finish it and don't deliver.
            if (mRequest.isCanceled()) {
                mRequest.finish("canceled-at-delivery");
                return;
            }
            // Deliver a normal response or error, depending.
            if (mResponse.isSuccess()) {
                // The converter is checked again here, so a rejected result is turned into an
                // error carrying an empty NetworkResponse.
                if (mRequest.getConvert() != null &&
                        !mRequest.getConvert().isSuccessData(mResponse.result)) {
                    final HttpException error =
                            new HttpException(new NetworkResponse(null), "is SuccessData false!");
                    mRequest.setErrno(80020201);
                    mRequest.deliverError(error);
                    mRequest.getPerformanceListener().deliverError(error);
                } else {
                    mRequest.deliverResponse(mResponse);
                    mRequest.getPerformanceListener().deliverEnd();
                }
            } else {
                mRequest.deliverError(mResponse.error);
                mRequest.getPerformanceListener().deliverError(mResponse.error);
            }
            // If this is an intermediate response, add a marker, otherwise we're done
            // and the request can be finished.
            if (mResponse.intermediate) {
                mRequest.addMarker("intermediate-response");
            } else {
                mRequest.finish("done");
            }

            // If we have been provided a post-delivery runnable, run it.
            if (mRunnable != null) {
                // The post-delivery runnable runs only after the request is finished or marked
                // intermediate.
                mRunnable.run();
            }

            // Skipped for cancelled requests, because those return before this point.
            mRequest.getPerformanceListener().bizSendEnd();
            if (mRequest.getPerformanceDataCallback() != null) {
                mRequest.getPerformanceDataCallback().onRequestEnd(mRequest.generatePerformanceData());
            }
        }
    }
}
