/*
 * Callback interface tied to an RPC instance: connection lifecycle changes, errors, and the
 * request, response and payload events of each request, keyed by a request ID.
 */
package com.alratia.rpc.nano;

import java.io.InputStream;

public interface RPCEventListener {

    void onEstablished(RPC rpc);

    void onConnected(RPC rpc);

    void onDisconnected(RPC rpc);

    void onError(RPC rpc, Throwable error);

    void onRequest(RPC rpc, long requestID, int method, KeyValuePair[] headers, int flags);

    void onResponse(RPC rpc, long requestID, int status, KeyValuePair[] headers, int flags);

    void onPayload(RPC rpc, long requestID, InputStream payload, boolean finished);
}
