/*
 * Groups callbacks for a SurfaceTexture's arrival, resizing, frame updates and destruction with
 * action commands (start, stop, pause, resume, cancel, finish, clear, reset), progress, touch and
 * visibility events. Three methods return a boolean, so implementers decide destruction handling,
 * touch consumption and whether a refresh happens.
 */
package app.ui2;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Callback bundle for surface texture lifecycle and interaction events.
 */
public interface TextureListener {
    void onSurfaceAvailable(@NonNull SurfaceTexture surface, int width, int height);
    void onResumeAction();
    void onPauseAction();
    void onCancel();
    void onDetach();
    void onStartAction();
    void onStopAction();
    void onFinish();
    void onClear();
    void onProgressChanged(int progress);
    void onSurfaceSizeChanged(@NonNull SurfaceTexture surface, int width, int height);
    void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface);
    boolean onSurfaceDestroyed(@NonNull SurfaceTexture surface);
    boolean onTouchEvent(View view, MotionEvent event);
    void onReset();
    void onVisibilityChanged(boolean visible);
    boolean shouldRefresh(boolean force);
}
