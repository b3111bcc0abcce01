/*
 * States a source reports; EyeSourceTrans starts each one at TransStateWait.
 */
package torneTia.com;

public enum TransState {
	TransStateUnconn, TransStateWait, TransStateRun, TransStateErr, ChangeChanenlSucc, ErrOldVersion
}
