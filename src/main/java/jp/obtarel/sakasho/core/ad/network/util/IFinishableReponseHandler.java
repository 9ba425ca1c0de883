package jp.obtarel.sakasho.core.ad.network.util;

/**
 * Told when a request has finished, after its success or failure callback.
 */
public interface IFinishableReponseHandler {

	/**
	 * Runs after the success or failure callback, so shared cleanup belongs here.
	 */
	void onFinish();
}
