package com.lanvotec.plugin;

/**
 * Runs plugin actions; the result of each action comes back through a Callback.
 */
public class KTPluginExecutor {

	public interface Callback {
		void onExecutionSuccess(Object data);

		void onExecutionFailure(KTPluginError err);
	}
}
