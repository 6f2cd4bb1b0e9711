/*
 * Runs one ChannelRequest: doInBackground passes a RequestSender for the channel server, the type
 * and the encoded params to ChannelManager.sendRequest, and onPostExecute hands that result to the
 * callback.
 */
package com.fentenix.openid.channel.dispatch;

import android.os.AsyncTask;

import com.fentenix.openid.common.SdkConfig;

/** Sends a ChannelRequest off the UI thread through ChannelManager; its callback gets the answer on the UI thread. */
public class ChannelTask extends AsyncTask<Void, Void, String> {
    private final ChannelManager manager;
    private final ChannelRequest request;

    public ChannelTask(ChannelManager manager, ChannelRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    protected String doInBackground(Void... params) {
        // channelServerUrl is read here, when the task runs, so it must be set before execution.
        return manager.sendRequest(new RequestSender(SdkConfig.channelServerUrl), request.type,
                request.front.toParams());
    }

    @Override
    protected void onPostExecute(String result) {
        request.callback.run(result);
    }
}
