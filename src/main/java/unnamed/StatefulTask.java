/*
 * Holds a task state and a finished flag, and reads both under the object's lock.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public class StatefulTask {
  TaskState state = TaskState.READY;
  boolean finished = false;

  final public boolean isWaiting() {
    synchronized (this) {
      return state == TaskState.WAITING;
    }
  }

  final public boolean isFinished() {
    synchronized (this) {
      return finished;
    }
  }

  /**
   * setState writes only the state under the lock. The finished flag read by isFinished is
   * separate, and setState leaves it unchanged.
   */
  void setState(TaskState state) {
    synchronized (this) {
      this.state = state;
    }

    SakashoSystem.debugLog();
    new StringBuilder("Change State current: ").append(this.state).append(", this: ").append(this);
  }

  static enum TaskState {
    READY,
    WAITING,
    FINISHED
  }
}
