/*
 * Requests a user's sign-in history over the HTTP API through a SignInServer service built once in
 * the constructor. requestSignInHistory enqueues the call with request id 6912 and this object as
 * the first listener. The empty onResponse replaces BaseLogic's caching, so responses are not
 * cached here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SignInServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class SignInLogic extends BaseLogic implements Response.ResponseListener {
    private SignInServer signInServer;

    public SignInLogic(Context context) {
        super(context);
        signInServer = createServer(SignInServer.class);
    }

    /**
     * 签到历史
     */
    public void requestSignInHistory(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6912);
        Call call = signInServer.getSignInHistory(userId);
        engine.enqueue(call, getContext(), request, this, listener);

    }



    @Override
    public void onResponse(Response response) {

    }
}
