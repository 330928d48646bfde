package com.melrato.vitadock.fsm;

import android.os.Message;

/**
 * A single state of a machine whose owner of type T is passed to each callback.
 */
public interface State<T> {
    /*/
     * this will execute when the state is entered
     */
    void enter(T aObject);

  /*/
   * this is called by the StateMachines update method
   */
    void execute(T object);

  /*/
   * this will execute when the state is exited.
   */
    void exit(T aObject);

  /*/
   * this executes if the agent receives a message from the message dispatcher
   */
    void handleMessage(Message msg);
}
