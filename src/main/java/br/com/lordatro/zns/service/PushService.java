/*
 * Client for the push notification server: it subscribes and unsubscribes a user, updates a
 * message status and fetches messages. Each public call wraps one request in an HttpAsyncTask run
 * on the thread-pool executor, so calls can overlap, and their callbacks arrive on the main
 * thread. The execute helpers build the URL from the Environment taken from SdkController at
 * construction, then add the application key and id headers, then the caller's headers. When users
 * are managed, the last subscribed user id is kept in shared preferences so that a new subscribe
 * can first unsubscribe the previous user.
 */
package br.com.lordatro.zns.service;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import br.com.lordatro.zns.exception.ZNException;
import br.com.lordatro.zns.model.Environment;
import br.com.lordatro.zns.model.ZNMessage;
import br.com.lordatro.zns.model.ZNStatusUpdate;
import br.com.lordatro.zns.model.ZNSubscribe;
import br.com.lordatro.zns.model.ZNUnsubscribe;
import br.com.lordatro.zns.network.HttpAsyncTask;
import br.com.lordatro.zns.network.HttpRequester;
import br.com.lordatro.zns.network.ZNResponse;
import br.com.lordatro.zns.util.SdkController;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Service para comunicação o PUSH NOTIFICATION SERVICE
 */
public class PushService {

    private static final String USER_ID_KEY = "USER_ID_KEY";
    /**
     * Captured once in the constructor, so a PushService keeps using that same Environment object
     * for all its requests.
     */
    private Environment mEnvironment;

    public PushService() {
        mEnvironment = SdkController.getInstance().getEnvironment();
    }


    /**
     * Faz a inscrição do usuario para receber notificações
     *
     * @param userId
     * @param customerId opcional - caso contrário null
     * @param token
     * @param headers
     * @param callback
     */
    public void subscribe(final String userId, @Nullable final String customerId, final String token, @Nullable final Map<String, String> headers, @Nullable final ZNCallback<Void> callback) {
        // An empty string means no user is stored.
        final String oldUserId = SdkController.getInstance().getSharedPreferences().getString(USER_ID_KEY, "");
        // The old id is unsubscribed first only when users are managed and a different, non-empty
        // id is stored. The new user is subscribed only after that call succeeds, and a failed
        // unsubscribe goes to the caller's callback with no subscribe sent. Example: stored "a"
        // and new "b" gives a DELETE for "a", then a POST for "b". Stored "b" or "" gives only the
        // POST.
        if (SdkController.getInstance().isToManageUsers() && !oldUserId.equals("") && !oldUserId.equals(userId)) {
            // This callback is non-null, so a 2xx DELETE with a body reaches unsubscribe's
            // onCompletion, which clears the stored id before this success runs. With an empty
            // body, success runs directly and the old id stays stored.
            unsubscribe(oldUserId, headers, new ZNCallback<Void>() {
                @Override
                public void success(ZNResponse<Void> znResponse) {
                    subscribeNewUser(userId, customerId, token, headers, callback);
                }

                @Override
                public void failure(ZNResponse<Void> znResponse) {
                    if (callback != null) {
                        callback.failure(znResponse);
                    }
                }
            });
        } else {
            subscribeNewUser(userId, customerId, token, headers, callback);
        }
    }

    private void subscribeNewUser(final String userId, @Nullable final String customerId, final String token, @Nullable final Map<String, String> headers, @Nullable final ZNCallback<Void> callback) {
        final ZNSubscribe znSubscribe = new ZNSubscribe(userId, customerId, token);
        HttpAsyncTask<Void> httpAsyncTask = new HttpAsyncTask<Void>(callback) {

            @Override
            protected ZNResponse<Void> doInBackground(Void... params) {
                return executeHttpRequest(ZNServiceConstants.SUBSCRIPTION_URL, znSubscribe.toString(), HttpRequester.Method.POST, headers);
            }

            @Override
            protected void onCompletion(ZNResponse<Void> znResponse) {
                // The user id is stored only when a 2xx response has a non-empty body, and the
                // callback is told after it. After an empty-body success nothing is stored and the
                // callback is told directly.
                if (SdkController.getInstance().isToManageUsers()) {
                    SdkController.getInstance().getSharedPreferences().edit().putString(USER_ID_KEY, userId).apply();
                }
                // onCompletion runs only when HttpAsyncTask holds a non-null callback, and that is
                // this same callback, so it is not null here.
                callback.success(znResponse);
            }
        };
        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of waiting in
        // AsyncTask's serial default executor.
        httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Faz a desinscrição do usuario para receber notificações
     *
     * @param userId
     * @param headers
     * @param callback
     */
    public void unsubscribe(String userId, @Nullable final Map<String, String> headers, @Nullable ZNCallback<Void> callback) {

        // The body comes from ZNUnsubscribe.toString() and is sent with DELETE to the same path
        // that subscribe posts to.
        final ZNUnsubscribe znUnsubscribe = new ZNUnsubscribe(userId);
        HttpAsyncTask<Void> httpAsyncTask = new HttpAsyncTask<Void>(callback) {

            @Override
            protected ZNResponse<Void> doInBackground(Void... params) {
                return executeHttpRequest(ZNServiceConstants.SUBSCRIPTION_URL, znUnsubscribe.toString(), HttpRequester.Method.DELETE, headers);
            }

            @Override
            protected void onCompletion(ZNResponse<Void> znResponse) {
                // Clears the stored user whether or not users are managed, and only on a 2xx
                // response with a non-empty body; then tells the callback.
                SdkController.getInstance().getSharedPreferences().edit().putString(USER_ID_KEY, "").apply();
                // Not null here, for the same reason as in subscribeNewUser.
                callback.success(znResponse);
            }
        };
        httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Atualiza o status de uma notificação
     *
     * @param pushMessageId
     * @param status
     * @param headers
     * @param callback
     */
    public void updateStatus(String pushMessageId, String status, @Nullable final Map<String, String> headers, @Nullable ZNCallback<Void> callback) {
        final ZNStatusUpdate znStatusUpdate = new ZNStatusUpdate(pushMessageId, status);
        // The body comes from ZNStatusUpdate.toString() and is sent with PUT. With no onCompletion
        // override, only the base handling in HttpAsyncTask applies.
        HttpAsyncTask<Void> httpAsyncTask = new HttpAsyncTask<Void>(callback) {

            @Override
            protected ZNResponse<Void> doInBackground(Void... params) {
                return executeHttpRequest(ZNServiceConstants.UPDATE_STATUS_URL, znStatusUpdate.toString(), HttpRequester.Method.PUT, headers);
            }
        };
        httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getMessages(@Nullable final Map<String, String> headers, final ZNCallback<ZNMessage> callback) {
        HttpAsyncTask<ZNMessage> httpAsyncTask = new HttpAsyncTask<ZNMessage>(callback) {

            protected void onCompletion(ZNResponse<ZNMessage> znResponse) {

            }

            @Override
            protected ZNResponse<ZNMessage> doInBackground(Void... params) {
                // The body is null, so addBodyIfNeeded writes nothing even though the method is
                // PUT.
                return executeHttpRequestMessage(ZNServiceConstants.MESSAGES_URL, null, HttpRequester.Method.PUT, headers);
            }
        };
        httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getMessagesByMonth(final String userId, final String month, final String year, final ArrayList<String> status, @Nullable final Map<String, String> headers, final ZNCallback<ArrayList<ZNMessage>> callback) {
        final HttpAsyncTask<ArrayList<ZNMessage>> httpAsyncTask = new HttpAsyncTask<ArrayList<ZNMessage>>(callback) {
            // The raw body must be a JSON array, which parseArrayZNMessage turns into the list set
            // as responseObject before success. Any exception sends the same response to failure
            // instead, with responseObject unset and errorCode null, because the status was 2xx.
            protected void onCompletion(ZNResponse<ArrayList<ZNMessage>> znResponse) {
                try{
                    JSONArray jsonArray = new JSONArray(znResponse.getRawValue());
                    ArrayList<ZNMessage> znMessageList = ZNMessage.parseArrayZNMessage(jsonArray);

                    znResponse.setResponseObject(znMessageList);
                    callback.success(znResponse);
                }catch (Exception e){
                    callback.failure(znResponse);
                }
            }

            @Override
            protected ZNResponse<ArrayList<ZNMessage>> doInBackground(Void... params) {
                // Month, year, user and statuses all travel in the query string built by
                // formatPathZNMessage, on a GET with no body.
                return executeHttpRequestMessages(formatPathZNMessage(userId, year, month, status), null, HttpRequester.Method.GET, headers);
            }
        };
        httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Executa a requisição usando as configurações necessarias dependendo do environment
     *
     * @param servicePath
     * @param body
     * @param method
     * @param headers
     * @return O resultado da requisição
     */
    private ZNResponse<Void> executeHttpRequest(String servicePath, String body, HttpRequester.Method method, Map<String, String> headers) {
        // The endpoint is a plain concatenation of hostname, path and servicePath, with no
        // separator added. The application headers are added before the caller's, and addHeader
        // keeps the first value for a key, so a caller's header with the same name cannot replace
        // them.
        HttpRequester.Builder builder = new HttpRequester.Builder()
                .setEndpoint(mEnvironment.getHostname() + mEnvironment.getPath() + servicePath)
                .setMethod(method)
                .setBody(body)
                .addHeader(ZNServiceConstants.X_APPLICATION_KEY_HEADER, mEnvironment.getXApplicationKey())
                .addHeader(ZNServiceConstants.X_APPLICATION_ID, mEnvironment.getXApplicationID());

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A ZNException from execute, such as a connection error, becomes an empty response with
        // code 0. HttpAsyncTask then reports it as a failure with UNEXPECTED_ERROR, so the
        // exception does not escape doInBackground.
        try {
            return builder.build().execute();
        } catch (ZNException ex) {
            return new ZNResponse<>();
        }

    }

    /**
     * Builds the request the same way as executeHttpRequest, typed for a list of messages.
     */
    private ZNResponse<ArrayList<ZNMessage>> executeHttpRequestMessages(String servicePath, String body, HttpRequester.Method method, Map<String, String> headers) {
        HttpRequester.Builder builder = new HttpRequester.Builder()
                .setEndpoint(mEnvironment.getHostname() + mEnvironment.getPath() + servicePath)
                .setMethod(method)
                .setBody(body)
                .addHeader(ZNServiceConstants.X_APPLICATION_KEY_HEADER, mEnvironment.getXApplicationKey())
                .addHeader(ZNServiceConstants.X_APPLICATION_ID, mEnvironment.getXApplicationID());

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        try {
            return builder.build().execute();
        } catch (ZNException ex) {
            return new ZNResponse<>();
        }

    }

    /**
     * Builds the request the same way again, typed for a single message.
     */
    private ZNResponse<ZNMessage> executeHttpRequestMessage(String servicePath, String body, HttpRequester.Method method, Map<String, String> headers) {
        HttpRequester.Builder builder = new HttpRequester.Builder()
                .setEndpoint(mEnvironment.getHostname() + mEnvironment.getPath() + servicePath)
                .setMethod(method)
                .setBody(body)
                .addHeader(ZNServiceConstants.X_APPLICATION_KEY_HEADER, mEnvironment.getXApplicationKey())
                .addHeader(ZNServiceConstants.X_APPLICATION_ID, mEnvironment.getXApplicationID());

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        try {
            return builder.build().execute();
        } catch (ZNException ex) {
            return new ZNResponse<>();
        }

    }

    private String formatPathZNMessage(String userId, String year, String month, ArrayList<String> listStatus) {
        // Values are inserted as given, and each status adds its own status parameter. Example:
        // year "Y", month "M", user "u1" and statuses A and B give
        // "v1/messages/Y/M?userId=u1&status=A&status=B".
        String path = ZNServiceConstants.MESSAGES_URL + "/" + year + "/" + month + "?userId=" + userId;
        // A null or empty list leaves only the userId parameter.
        if (listStatus != null && listStatus.size() > 0) {
            for (String status : listStatus) {
                path += "&status=" + status;
            }
        }
        return path;
    }


}
