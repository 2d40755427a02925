/*
 * Runs an HTTP call off the main thread and hands the resulting ZNResponse to a ZNCallback on the
 * main thread. Subclasses supply doInBackground. onPostExecute sends any non-2xx result to failure
 * with an ErrorCode. A 2xx result goes straight to success when its body is empty, and otherwise
 * to onCompletion, which subclasses override to read the body.
 */
package br.com.lordatro.zns.network;

import android.os.AsyncTask;

import br.com.lordatro.zns.service.ZNCallback;

public abstract class HttpAsyncTask<T> extends AsyncTask<Void, Void, ZNResponse<T>> {

    private ZNCallback<T> mZNCallback;

    public HttpAsyncTask(ZNCallback<T> znCallback) {
        this.mZNCallback = znCallback;
    }

    @Override
    protected void onPostExecute(ZNResponse<T> znResponse) {
        // Statuses 200 to 299 count as success. Code 0 from a default ZNResponse, as returned
        // after a connection error, falls to the failure branch. With no callback the result is
        // dropped, and onCompletion is not called.
        if (znResponse.getCode() >= 200 && znResponse.getCode() <= 299) {
            if (mZNCallback != null) {
                if (znResponse.getRawValue().equals("")) {
                    mZNCallback.success(znResponse);
                } else {
                    onCompletion(znResponse);
                }
            }
        } else {
            if (mZNCallback != null) {
                mZNCallback.failure(getZNResponseWithError(znResponse));
            }
        }
    }

    private ZNResponse<T> getZNResponseWithError(ZNResponse<T> znResponse) {
        ErrorCode errorCode;
        // Builds a new response instead of changing the input, and keeps its code and body.
        // Example: 422 gives BUSINESS_RULES_ERROR, while 500 or 0 give UNEXPECTED_ERROR.
        switch (znResponse.getCode()) {
            case 403:
                errorCode = ErrorCode.FORBIDDEN;
                break;
            case 404:
                errorCode = ErrorCode.NOT_FOUND;
                break;
            case 422:
                errorCode = ErrorCode.BUSINESS_RULES_ERROR;
                break;
            default:
                errorCode = ErrorCode.UNEXPECTED_ERROR;
        }
        return new ZNResponse<>(znResponse.getCode(), znResponse.getRawValue(), errorCode);
    }

    protected void onCompletion(ZNResponse<T> znResponse) {
    }

}
