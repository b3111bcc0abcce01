package torneTia.com;

/**
 * PTZ commands: the four directions, the lens controls, and Stop, which ends the running one.
 */
public enum EyeRemoteCommand {
	DirectLeft, DirectRight, DirectUp, DirectDown,
	ApertureInc, ApertureDec, FocusInc, FocusDec, ZoomIn, ZoomOut,
	Stop
}
