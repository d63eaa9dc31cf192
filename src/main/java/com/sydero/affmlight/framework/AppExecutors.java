/*
 * Hands out four executors so callers can choose where work runs.
 */
package com.sydero.affmlight.framework;

import java.util.concurrent.Executor;

public interface AppExecutors {

	Executor getBackgroundExecutor();

	Executor getMainExecutor();

	Executor getSerialExecutor();

	Executor getParallelExecutor();
}
