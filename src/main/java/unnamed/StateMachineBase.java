/*
 * Tracks one StatefulTask through READY, WAITING and FINISHED so that one thread can block until
 * another reports a result. The expected order is markReady, then startWaiting, then
 * waitUntilFinished on the waiting thread, while finish(isSuccess) is called elsewhere.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public class StateMachineBase {
    protected StatefulTask state = new StatefulTask();
    /**
     * ステータスを WAITING (処理中) に設定します
     */
    protected final void startWaiting() {
        StatefulTask currentState = this.state;
        // A state other than READY only triggers the debug call; the switch to WAITING happens
        // anyway.
        if (currentState.state != StatefulTask.TaskState.READY) {
            SakashoSystem.debugLog();
            new StringBuilder("Invalid State. Current State is not READY. current: ")
                .append(currentState.state);
        }
        currentState.setState(StatefulTask.TaskState.WAITING);
    }

    /**
     *  処理が終了するまで外部に返しません(ブロック)
     */
    protected final void waitUntilFinished() {
        SakashoSystem.debugLog();
        new StringBuilder("WAIT LOOP START. this: ").append(this);

        // Spins without sleeping and returns only once the task leaves WAITING, so if finish is
        // never called this never returns.
        while(this.state.isWaiting()){
            // do nothing
        }

        SakashoSystem.debugLog();
        new StringBuilder("WAIT LOOP END. this: ").append(this);
    }

    /**
     * 処理を完了させます。isSuccessにはコールバックの成否を設定します
     * @param isSuccess コールバックの成否
     */
    public final void finish(boolean isSuccess) {
        // The success flag is written before the state leaves WAITING, so a waiter released by the
        // state change can read the result.
        synchronized (this.state) {
            this.state.finished = isSuccess;
        }
        this.state.setState(StatefulTask.TaskState.FINISHED);
    }

    /**
     * 状態をREADYに設定する
     */
    protected final void markReady() {
        this.state.setState(StatefulTask.TaskState.READY);
    }
}
