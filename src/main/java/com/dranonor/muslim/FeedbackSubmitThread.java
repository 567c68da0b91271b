package com.dranonor.muslim;

/**
 * Thread started by FeedBackActivity on send. It keeps a reference to that activity.
 */
final class FeedbackSubmitThread extends Thread {
	final FeedBackActivity activity;
	/**
	 * 创建一个新的实例 FeedbackSubmitThread.
	 */
	FeedbackSubmitThread(FeedBackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
	}
}
