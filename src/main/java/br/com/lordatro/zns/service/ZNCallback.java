/*
 * Receives a request's result: success for 2xx responses and failure otherwise, with the
 * ZNResponse in both cases.
 */
package br.com.lordatro.zns.service;

import br.com.lordatro.zns.network.ZNResponse;

public interface ZNCallback<T> {

    void success(ZNResponse<T> response);

    void failure(ZNResponse<T> response);
}
