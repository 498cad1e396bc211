/*
 * The camera controls a push stream page calls: state, close, resume, parameters and switch.
 */
package push;

/**
 * The camera that feeds a push stream.
 */
public interface CameraStreamPresenter {
    boolean isCameraEnabled();

    void closeCamera();

    void onResume();

    void onCameraParamsChanged();

    void switchCamera();
}
