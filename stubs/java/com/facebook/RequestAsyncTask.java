// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs its requests and hands each answer to the
// request's callback on the main thread. No network is used: Request answers locally.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request request : requests) {
				Response response = request.respond();
				if (request.callback != null)
					request.callback.onCompleted(response);
			}
		});
		return this;
	}
}
